package au.com.elriren.golf.competition.domain;

import java.math.BigDecimal;

/**
 * This is a value object that represents a golf handicap. A golf handicap
 * consists of an exact handicap and a playing handicap. The playing handicap is
 * automatically derived from the exact handicap by rounding the exact handicap
 * to the nearest whole number.
 * <p>
 * In addition a handicap also has a status: unallocated, normal,
 * special, lapsed, frozen, provisional, suspended.
 * <ul>
 * <li>Unallocated: A member that has not played golf yet has a status of
 * unallocated; such a handicap is shown as {@value #INVALID_STRING}.</li>
 * <li>Normal: The usual status of a handicap.</li>
 * <li>Special: The committee has assigned a special handicap to this
 * golfer.</li>
 * <li>Lapsed: The golfer has not played golf for a period of time. See
 * {@link #isLapsed()}.</li>
 * <li>Frozen: See {@link #isFrozen()}.</li>
 * <li>Provisional: See {@link #isProvisional()}.</li>
 * <li>Suspended: See {@link #isSuspended()}.</li>
 * </ul>
 * <p>
 * The {@link #GolfHandicap(Integer)} constructor takes a playing handicap value and
 * derives the exact handicap from it and sets the status to normal.
 * <p>
 * The {@link #GolfHandicap(Float, Integer)} constructor takes a exact handicap
 * value and derives the playing handicap from it. The status parameter is freely settable.
 * 
 * @use {@link #SCRATCH}
 * @use {@link #INVALID_UNALLOCATED}
 * @use {@link #INVALID_NORMAL}
 * @use {@link #INVALID_STRING}
 */
public final class GolfHandicap implements Comparable {
	/**
	 * If valid is set to false, calls to getPlayingHandicap() or
	 * getExactHandicap() will throw an IllegalArgumentException. The
	 * getPlayingHandicapValue() and getExactHandicapValue() methods return 0
	 * when no value is set.
	 */
	private Integer playingHandicap;
	/**
	 * This field is only <code>null</code> when valid is set to false.
	 */
	private Float exactHandicap;
	/**
	 * Only the private no-argument constructor leaves this false, and it is used by INVALID_NORMAL
	 * and INVALID_UNALLOCATED. Every public constructor sets it to true.
	 */
	private boolean valid;

	/**
	 * Defaults to normal. The private constructor resets it to unallocated, and the status-taking
	 * constructors overwrite it after delegating.
	 */
	private Integer handicapStatus = HANDICAP_STATUS_VALUE_NORMAL;

	/**
	 * The handicap value for scratch (plus 0)
	 */
	public static final Integer SCRATCH = new Integer(0);
	public static final String INVALID_STRING = "INV";

	public static final Integer HANDICAP_STATUS_VALUE_LAPSED = new Integer(1);
	public static final Integer HANDICAP_STATUS_VALUE_NORMAL = new Integer(2);
	public static final Integer HANDICAP_STATUS_VALUE_SPECIAL = new Integer(3);
	public static final Integer HANDICAP_STATUS_VALUE_UNALLOCATED = new Integer(4);
	public static final Integer HANDICAP_STATUS_VALUE_FROZEN = new Integer(5);
	public static final Integer HANDICAP_STATUS_VALUE_PROVISIONAL = new Integer(6);
	public static final Integer HANDICAP_STATUS_VALUE_SUSPENDED = new Integer(7);
	/**
	 * These must stay below the status constants, because static fields initialise in textual
	 * order and a status read earlier would still be null. INVALID_NORMAL has normal status but is
	 * invalid, so it still prints as INV.
	 */
	public static final GolfHandicap INVALID_NORMAL = newInvalidGolfHandicap(GolfHandicap.HANDICAP_STATUS_VALUE_NORMAL);
	public static final GolfHandicap INVALID_UNALLOCATED = newInvalidGolfHandicap(
			GolfHandicap.HANDICAP_STATUS_VALUE_UNALLOCATED);

	private static GolfHandicap newInvalidGolfHandicap(Integer status) {
		GolfHandicap hc = new GolfHandicap();
		hc.handicapStatus = status;
		return hc;
	}

	private GolfHandicap() {
		playingHandicap = null;
		exactHandicap = null;
		this.valid = false;
		this.handicapStatus = HANDICAP_STATUS_VALUE_UNALLOCATED;

	}

	/**
	 * The exact handicap copies the playing value, for example 12 becomes 12.0.
	 */
	public GolfHandicap(Integer playingHandicap) {
		if (playingHandicap == null) {
			throw new IllegalArgumentException("playingHandicap is null");
		}
		this.valid = true;
		this.playingHandicap = playingHandicap;
		this.exactHandicap = new Float(playingHandicap.intValue());
	}

	/**
	 * @param handicap
	 * @param status
	 *            the handicap status
	 */
	public GolfHandicap(Integer handicap, Integer status) {
		// The status is stored as given, including null. A null status makes every isX check false
		// and describes itself as N/A.
		this(handicap);
		this.handicapStatus = status;
	}

	/**
	 * The playing handicap is derived by Math.round, so 12.5 gives 13 and -2.5 gives -2.
	 */
	public GolfHandicap(Float exactHandicap) {
		if (exactHandicap == null) {
			throw new IllegalArgumentException("exactHandicap is null");
		}
		this.valid = true;
		this.exactHandicap = exactHandicap;
		this.playingHandicap = getPlayingHandicap(exactHandicap);
	}

	/**
	 * The Double is narrowed to float before it is stored, so it keeps only float precision.
	 */
	public GolfHandicap(Double exactHandicap) {
		setExactHandicap(exactHandicap);
	}

	public GolfHandicap(float exactHandicap) {
		this(new Float(exactHandicap));
	}

	/**
	 * Boxes to Double and goes through setExactHandicap rather than the float constructors.
	 */
	public GolfHandicap(double exactHandicap) {
		this(new Double(exactHandicap));
	}

	public GolfHandicap(Float handicap, Integer status) {
		this(handicap);
		this.handicapStatus = status;
	}

	public GolfHandicap(Double handicap, Integer status) {
		this(handicap);
		this.handicapStatus = status;
	}

	public GolfHandicap(float handicap, Integer status) {
		this(handicap);
		this.handicapStatus = status;
	}

	public GolfHandicap(float handicap, int status) {
		this(handicap);
		this.handicapStatus = status;
	}

	public GolfHandicap(double handicap, Integer status) {
		this(handicap);
		this.handicapStatus = status;
	}

	/**
	 * This method overrides the exact handicap specified by the constructors.
	 * 
	 * <p>
	 * This method is for testing purposes only.
	 */
	public void overrideExactHandicapForTesting(Double exactHandicap) {
		setExactHandicap(exactHandicap);
	}

	/**
	 * The value is narrowed to float first, and the playing handicap is rounded from that float.
	 */
	private void setExactHandicap(Double exactHandicap) {
		if (exactHandicap == null) {
			throw new IllegalArgumentException("exactHandicap is null");
		}
		this.valid = true;
		this.exactHandicap = new Float(exactHandicap.doubleValue());
		this.playingHandicap = getPlayingHandicap(new Float(exactHandicap
				.doubleValue()));
	}

	/**
	 * Returns the playing handicap. An exception will be thrown if the handicap
	 * data is not valid.
	 */
	public Integer getPlayingHandicap() {
		if (!getValid()) {
			throw new IllegalArgumentException("Handicap is not valid");
		}
		return this.playingHandicap;
	}

	/**
	 * An invalid handicap also yields 0 here, which cannot be told apart from scratch.
	 */
	public Integer getPlayingHandicapValue() {
		return playingHandicap != null ? playingHandicap.intValue() : 0;
	}

	/**
	 * Returns the exact handicap, or 0 if no exact handicap is set.
	 */
	public Float getExactHandicapValue() {
		return exactHandicap != null ? exactHandicap.floatValue() : 0.0f;
	}

	/**
	 * Returns the exact handicap. An exception will be thrown if the handicap data
	 * is not valid.
	 */
	public Float getExactHandicap() {
		if (!getValid()) {
			throw new IllegalArgumentException("Handicap is not valid");
		}
		return this.exactHandicap;
	}

	/**
	 * Return a String of exact handicap with no truncation issues.
	 * 
	 * @return a String of exact handicap if the exact handicap is valid;otherwise
	 *         an empty
	 *         String,"",if {@link #getValid()}==<code>false</code>.
	 */
	public String getExactHandicapValueWithPrecision() {
		if (!getValid())
			return "";

		// Building from the Float's string keeps its shortest decimal form, for example 12.3f
		// gives "12.3" rather than the float's full binary expansion.
		BigDecimal hc = new BigDecimal("" + exactHandicap);
		return "" + hc.toString();
	}

	/**
	 * Returns a descriptive string of the handicap status (eg. normal, lapsed,
	 * ...).
	 */
	public String getHandicapStatusDescription() {
		return getHandicapStatusDescription(handicapStatus);
	}

	/**
	 * Returns <code>false</code> if this handicap holds no valid data. If this
	 * method is <code>false</code>, getPlayingHandicap() and getExactHandicap()
	 * will throw an IllegalArgumentException.
	 */
	public boolean getValid() {
		return this.valid;
	}

	/**
	 * @return the playing handicap as a string. If valid is equal to
	 *         <code>false</code> or if the {@link #isUnallocated()}, a
	 *         {@value #INVALID_STRING} String will be returned.
	 */
	public String toString() {
		// A negative playing handicap is shown as a plus handicap by its magnitude, for example -3
		// gives "+3". Zero gives "Scr".
		if (!getValid() || isUnallocated()) {
			return INVALID_STRING;
		}
		String text = "Scr";
		if (SCRATCH.compareTo(this.playingHandicap) < 0) {
			text = String.valueOf(this.playingHandicap);
		} else if (SCRATCH.compareTo(this.playingHandicap) > 0) {
			text = "+" + String.valueOf(-1 * this.playingHandicap.intValue());
		}
		return text;
	}

	/**
	 * Not to be confused with the handicap status of unallocated see
	 * {@link #isUnallocated()}
	 * 
	 * @return <code>true</code> if and only if the playing handicap value
	 *         corresponds to scratch. Returns <code>false</code> if the handicap
	 *         contains invalid data
	 */
	public boolean isScratch() {
		return getValid() && (SCRATCH.compareTo(this.playingHandicap) == 0);
	}

	/**
	 * Returns a formatted String containing the playing handicap (exact handicap)
	 * if the handicap is not scratch. Returns 'Scratch' if this handicap is
	 * 'Scratch' (see convenience {@link #SCRATCH} Constant.
	 */
	public String getFullFormattedHandicap() {
		if (!getValid() || isUnallocated()) {
			return INVALID_STRING;
		}
		String text = "Scratch";
		if (SCRATCH.compareTo(this.playingHandicap) < 0) {
			text = this.playingHandicap + " (" + this.exactHandicap + ")";
		} else if (SCRATCH.compareTo(this.playingHandicap) > 0) {
			// Both values are shown as magnitudes, for example exact -2.6 gives "+3 (2.6)".
			text = "+" + String.valueOf(-1 * this.playingHandicap.intValue()) + " ("
					+ String.valueOf(-1f * this.exactHandicap.floatValue()) + ")";
		}
		return text;
	}

	public String getPlayingHandicapString() {
		if (!getValid() || isUnallocated()) {
			return INVALID_STRING;
		}
		String text = "Scr";
		if (SCRATCH.compareTo(this.playingHandicap) < 0) {
			text = this.playingHandicap + "";
		} else if (SCRATCH.compareTo(this.playingHandicap) > 0) {
			text = "+" + String.valueOf(-1 * this.playingHandicap.intValue());
		}
		return text;
	}

	public String getExactHandicapString() {
		if (!getValid() || isUnallocated()) {
			return INVALID_STRING;
		}
		String text = "Scr";
		Float scratch = new Float(0f);
		// This tests the sign of the exact value, not the playing value. Exact -0.3 gives "+0.3"
		// here, while getPlayingHandicapString gives "Scr" because -0.3 rounds to 0.
		if (scratch.compareTo(this.exactHandicap) < 0) {
			text = this.exactHandicap + "";
		} else if (scratch.compareTo(this.exactHandicap) > 0) {
			text = "+" + String.valueOf(-1f * this.exactHandicap.floatValue());
		}
		return text;
	}

	/**
	 * Returns a formatted String containing the playing handicap, and its current
	 * status if non-normal
	 * 
	 * @see #getPlayingHandicapString()
	 * @see #isNormal()
	 * @see #getHandicapStatusDescription()
	 */
	public String getFullFormattedHandicapWithStatus() {
		// An invalid or unallocated handicap gives just "INV", with no status appended.
		return isNormal() ? getPlayingHandicapString() + ""
				: getPlayingHandicapString() + " - " + getHandicapStatusDescription();
	}

	/**
	 * Truncating the exact value keeps equal handicaps on equal hashes, though 12.3 and 12.7 share
	 * one. Invalid handicaps hash to 37.
	 */
	public int hashCode() {
		final int PRIME = 37;
		if (exactHandicap != null)
			return PRIME + exactHandicap.intValue();
		else
			return PRIME;
	}

	/**
	 * @return <code>true</code> if two Handicap objects have the same exact
	 *         handicap value (both Handicap objects are valid). <BR>
	 *         <code>false</code> otherwise.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final GolfHandicap that = (GolfHandicap) obj;
		// An invalid handicap is equal only to itself, through the identity check above.
		if (!this.valid || !that.valid)
			return false;
		return this.exactHandicap.equals(that.exactHandicap);
	}

	/**
	 * Compares the exact handicap objects of the two Handicaps if the two comparing
	 * GolfHandicap objects are both valid.
	 * 
	 * <p>
	 * If only the receiving object is invalid then this method will return
	 * <code>-1</code>.
	 * 
	 * <p>
	 * If only the parameter object is invalid then this method will return
	 * <code>1</code>, and if both are invalid <code>0</code>.
	 * </p>
	 * 
	 * @throws IllegalArgumentException
	 *             If the Object in the o parameter is not a GolfHandicap.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof GolfHandicap))
			throw new IllegalArgumentException("Can only compare instances of GolfHandicap");
		GolfHandicap that = (GolfHandicap) o;
		if (that == null)
			return 1;
		// When either side is invalid, the invalid side orders first and two invalid sides tie.
		// Otherwise the exact values are compared numerically.
		if (!this.valid || !that.valid) {
			if (that.valid)
				return -1;
			return this.valid ? 1 : 0;
		} else
			return this.exactHandicap.compareTo(that.exactHandicap);
	}

	/**
	 * Calculates the playing handicap from the exact handicap by rounding the
	 * exact handicap to the nearest whole number.
	 * 
	 * @param exactHandicap
	 *            the exact handicap
	 * @return if the exact handicap is <code>null</code>, this method will return
	 *         <code>null</code>. Otherwise return a rounded to nearest whole
	 *         number playing handicap.
	 */
	public static Integer getPlayingHandicap(Float exactHandicap) {
		if (exactHandicap == null)
			return null;
		// Rounds half up, for example 12.4 gives 12, 12.5 gives 13 and -0.5 gives 0.
		return new Integer(Math.round(exactHandicap.floatValue()));
	}

	public Integer getHandicapStatus() {
		return handicapStatus;
	}

	/**
	 * @param statusCode
	 *            the handicap status
	 * @return a text description of the handicap status
	 */
	public static String getHandicapStatusDescription(Integer statusCode) {
		// Any unknown code, including null, gives "N/A".
		String result = "N/A";

		if (HANDICAP_STATUS_VALUE_LAPSED.equals(statusCode)) {
			result = "Lapsed";
		} else if (HANDICAP_STATUS_VALUE_NORMAL.equals(statusCode)) {
			result = "Normal";
		} else if (HANDICAP_STATUS_VALUE_SPECIAL.equals(statusCode)) {
			result = "Special";
		} else if (HANDICAP_STATUS_VALUE_UNALLOCATED.equals(statusCode)) {
			result = "Unallocated";
		} else if (HANDICAP_STATUS_VALUE_FROZEN.equals(statusCode)) {
			result = "Frozen";
		} else if (HANDICAP_STATUS_VALUE_PROVISIONAL.equals(statusCode)) {
			result = "Provisional";
		} else if (HANDICAP_STATUS_VALUE_SUSPENDED.equals(statusCode)) {
			result = "Suspended";
		}
		return result;
	}

	/**
	 * A frozen handicap is a lapsed handicap that has reached its upper limit.
	 * 
	 * @return <code>true</code> if the handicap status is frozen
	 */
	public boolean isFrozen() {
		return HANDICAP_STATUS_VALUE_FROZEN.equals(getHandicapStatus());
	}

	/**
	 * A suspended handicap belongs to a player who has returned from a period of
	 * non-activity.
	 * 
	 * @return boolean <code>true</code> if the handicap status is suspended
	 */
	public boolean isSuspended() {
		return HANDICAP_STATUS_VALUE_SUSPENDED.equals(getHandicapStatus());
	}

	/**
	 * A player who has not played golf before will have a status of unallocated.
	 * 
	 * @return <code>true</code> if the handicap status is unallocated
	 */
	public boolean isUnallocated() {
		return HANDICAP_STATUS_VALUE_UNALLOCATED.equals(getHandicapStatus());
	}

	/**
	 * @return <code>true</code> if the handicap status is provisional
	 * @see #isLapsed()
	 */
	public boolean isProvisional() {
		return HANDICAP_STATUS_VALUE_PROVISIONAL.equals(getHandicapStatus());
	}

	/**
	 * A lapsed handicap means that the player has not played golf for a period of
	 * time.
	 * 
	 * @return <code>true</code> if the handicap status is lapsed
	 */
	public boolean isLapsed() {
		return HANDICAP_STATUS_VALUE_LAPSED.equals(getHandicapStatus());
	}

	/**
	 * Returns <code>true</code> if the status of this handicap is normal.
	 */
	public boolean isNormal() {
		return HANDICAP_STATUS_VALUE_NORMAL.equals(getHandicapStatus());
	}

	/**
	 * Limits the exact handicap to the given upper handicap, keeping the status.
	 * 
	 * @return a new limited exactHandicap instance
	 */
	public GolfHandicap limitedTo(Float upperHandicap) {
		// Only for valid handicaps and a non-null limit, because unboxing a null Float throws
		// NullPointerException. For example, 18.4 limited to 14.0 gives exact 14.0 and playing 14,
		// with the status kept.
		return new GolfHandicap(Math.min(exactHandicap.floatValue(), upperHandicap.floatValue()), handicapStatus);

	}

}
