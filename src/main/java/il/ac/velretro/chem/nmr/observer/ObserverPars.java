/*
 * Holds an observer's choice between personal and overall probability, plus a performance value,
 * with the defaults overall (false) and 0. The values can be set directly, randomized, compared
 * with the defaults, or formatted as localized text.
 */
package il.ac.velretro.chem.nmr.observer;

import static il.ac.velretro.chem.nmr.utils.MathUtil.HALF_EVEN;
import static il.ac.velretro.chem.nmr.utils.MathUtil.strRound;
import static il.ac.velretro.chem.nmr.utils.StringUtils.messagesCapFirst;

import java.util.Random;
import java.util.ResourceBundle;

public class ObserverPars {
	public static final String PERSONAL_PROBABILITY_KEY = "personalProbabilty";
	public static final String PERFORMANCE_KEY = "performance";
	
	public static final boolean DEFAULT_PERSONAL_PROBABILITY = false;
	public static final double DEFAULT_PERFORMANCE = 0; 

	private boolean personalProbability;
	private double performance;
	
	public ObserverPars() {
		personalProbability = DEFAULT_PERSONAL_PROBABILITY;
		performance = DEFAULT_PERFORMANCE;
	}
	
	public ObserverPars(boolean personalProbability, double performance) {
		this.personalProbability = personalProbability;
		this.performance = performance;
	}
	
	/**
	 * Picks personal or overall with equal odds. Draws performance from a standard normal
	 * distribution, so it centers on 0 with standard deviation 1 and has no bound.
	 */
	public void setRandomPars() {
		personalProbability = Math.random() >= 0.5;
		Random rnd = new Random();
		performance = rnd.nextGaussian();
	}
	
	/**
	 * True only when both fields equal their defaults exactly, so a performance of 0.001 does not
	 * count as default.
	 */
	public boolean isDefault() {
		if ((personalProbability == DEFAULT_PERSONAL_PROBABILITY) && (performance == DEFAULT_PERFORMANCE)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPersonalProbability() {
		return personalProbability;
	}
	
	public void setPersonalProbability(boolean personalProbability) {
		this.personalProbability = personalProbability;
	}
	
	public double getPerformance() {
		return performance;
	}
	
	public void setPerformance(double performance) {
		this.performance = performance;
	}
	
	/**
	 * In personal mode it gives the localized label followed by the performance, with precision +
	 * 1 passed to strRound using HALF_EVEN rounding. In overall mode it gives only the overall
	 * label and leaves performance out.
	 */
	public String toString(int precision, ResourceBundle messages) {
		if (personalProbability) {
			return new StringBuilder().append(messagesCapFirst("personalProbability", messages)).append(", ").
					append(strRound(performance, precision + 1, HALF_EVEN)).toString();
		} else {
			return messagesCapFirst("overallProbability",  messages);
		}
	}
	
}
