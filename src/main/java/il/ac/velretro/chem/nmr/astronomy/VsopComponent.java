package il.ac.velretro.chem.nmr.astronomy;

/** One term A·cos(B + C·tau) of a VSOP87 series, as Planet reads it from the planet's data file. */
public class VsopComponent {
	private long amplitude;
	private double phase;
	private double rate;

	public VsopComponent(long amplitude, double phase, double rate) {
		this.amplitude = amplitude;
		this.phase = phase;
		this.rate = rate;
	}

	public long getAmplitude() {
		return amplitude;
	}

	public double getPhase() {
		return phase;
	}

	public double getRate() {
		return rate;
	}
}
