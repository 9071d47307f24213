/*
 * Builds one comma-separated record per printed scorecard page from a flat set of string
 * parameters with keys such as "page[n].player[1].name". mapAllPageDataToCSV calls
 * mapPageDataToCsv once for each page. That method writes a short layout when scanner.enabled is
 * true. Otherwise it writes a long regular layout: course data, stroke indexes, strokes received
 * per hole, tee start times, handicaps and a second course block. Every value passes through get,
 * which turns missing keys into empty strings and strips commas and double quotes, so no value can
 * add a column. Columns are purely positional, so adding or dropping one shifts every later
 * column.
 */
package au.com.elriren.print.utilities;

import au.com.elriren.framework.utility.Luhn;
import au.com.elriren.golf.competition.domain.GolfHandicap;
import au.com.elriren.golf.competition.facilities.AdjustParForIndex;
import au.com.elriren.golf.competition.facilities.DefaultAdjustParForIndex;
import au.com.elriren.golf.competition.facilities.ParAdjuster;
import au.com.elriren.golf.course.cache.ScoreCardHole;
import au.com.elriren.golf.course.domain.CourseHoleOrder;
import au.com.elriren.golf.course.domain.CourseTeeBlockHole;
import au.com.elriren.golf.course.domain.CourseTeeMarkerHole;
import au.com.elriren.golf.course.service.CourseConstants;
import au.com.elriren.print.applet.PrintAppletParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Stateless singleton; each call builds its own buffer, so one shared instance can serve every
 * caller.
 */
public class MapPageDataUtility {

	private static final MapPageDataUtility INSTANCE = new MapPageDataUtility();

	/**
	 * Written after every field, including the last one, so each record ends with a trailing
	 * comma.
	 */
	private static final String SEPARATOR = ",";

	private MapPageDataUtility() {
	}

	public static MapPageDataUtility getInstance() {

		return INSTANCE;
	}

	/**
	 * Reads page.count straight from data rather than through get, so the value must parse as an
	 * integer or Integer.valueOf throws; pages are numbered from 1 to that count inclusive.
	 */
	public List<String> mapAllPageDataToCSV(PrintAppletParameters data) {

		List<String> retVal = new ArrayList<String>();

		int pageCount = Integer.valueOf(data.get("page.count"));

		for (int ii = 1; ii <= pageCount; ii++) {
			retVal.add(mapPageDataToCsv(data, ii));
		}
		return retVal;
	}

	/**
	 * Builds the record in one pass, appending fields in a fixed order and reading course,
	 * stroke-index and tee-time data through the helpers below; the returned string has no line
	 * terminator.
	 */
	public String mapPageDataToCsv(PrintAppletParameters data, int page) {

		String pagePrefix = "page[" + page + "].";
		String player1Prefix = pagePrefix + "player[1].";
		String player2Prefix = pagePrefix + "player[2].";

		StringBuffer buffer = new StringBuffer();

		// Boolean.valueOf gives false for the empty string that get returns for a missing key, so
		// the regular layout is the default.
		boolean isGasScannerEnabled = Boolean
				.valueOf(get(data, "scanner.enabled"));

		// flag to enable/disable luhn check on the barcode Id
		boolean luhnCheckingEnabled = Boolean.valueOf(get(data,
				"scorecard.luhn.checking.enabled"));
		boolean useParAdjuster = Boolean.valueOf(get(data,
				"scorecard.use.handicap.system.par.adjuster"));
		if (isGasScannerEnabled) {
			buffer.append(get(data, player1Prefix + "gas.member")).append(
					SEPARATOR);
			String courseId = get(data, "course[0].courseId");
			try {
				// A blank or non-numeric gender throws here and is swallowed by the catch, which
				// keeps course[0]; a female player switches to course[1] only when its courseId is
				// non-empty.
				Integer gender = new Integer(get(data, player1Prefix
						+ "gender"));
				if (gender.intValue() == PERSON_GENDER_FEMALE
						&& get(data, "course[1].courseId") != null
						&& get(data, "course[1].courseId").length() > 0) {
					courseId = get(data, "course[1].courseId");
				}
			} catch (Throwable t) {
			}
			buffer.append(courseId).append(SEPARATOR);
			buffer.append(get(data, "event.gas.date")).append(SEPARATOR);
			buffer.append(get(data, "event.time")).append(SEPARATOR);
			buffer.append("1").append(SEPARATOR);
		}
		if (!isGasScannerEnabled) {
			// The id must parse as an int. Masking keeps the low 30 bits, so 0x7FFFFFFF becomes
			// 1073741823. Appending a check digit can make an 11-digit number, which is why id is
			// held in a long.
			long id = Integer.valueOf(get(data, player1Prefix + "id"));
			// mask off the 2 top bits of the id
			id &= 0x3fffffff;

			if (luhnCheckingEnabled) {
				// append the Luhn check digit to the barcode id
				String scorecardId = "" + id;
				scorecardId = scorecardId + Luhn.generateDigit(scorecardId);
				id = Long.parseLong(scorecardId);
			}
			buffer.append(id).append(SEPARATOR);
			buffer.append(data.getTemplateUrl()).append(SEPARATOR);
			buffer.append("defaultprinter").append(SEPARATOR);
		}
		buffer.append(get(data, "pageoffset.y")).append(SEPARATOR);
		buffer.append(get(data, "pageoffset.x")).append(SEPARATOR);

		buffer.append(get(data, player1Prefix + "name")).append(SEPARATOR);
		// The scanner layout has an extra empty column after the name.
		if (isGasScannerEnabled) {
			buffer.append(SEPARATOR);
		}
		buffer.append(get(data, player1Prefix + "handicap")).append(SEPARATOR);
		// regular scorecard only
		if (!isGasScannerEnabled) {
			buffer.append(get(data, player1Prefix + "membershipNumber")).append(
					SEPARATOR);
			buffer.append(get(data, player1Prefix + "golflink")).append(
					SEPARATOR);
			buffer.append(get(data, player2Prefix + "name")).append(SEPARATOR);
			buffer.append(get(data, "course.name")).append(SEPARATOR);
			buffer.append(get(data, "event.date")).append(SEPARATOR);
			// Tee name and tee time share one column, joined by " - " only when a tee name exists.
			String teeName = get(data, pagePrefix + "event.tee");
			if (teeName != null && !teeName.equals("")) {
				buffer.append(teeName).append(" - ");
			}
			buffer.append(get(data, pagePrefix + "event.time")).append(
					SEPARATOR);

			// Player 1 is always mapped against course[0]; the second course block further down
			// uses the other index, 1.
			int marker = 0;

			boolean female = false;
			if (get(data, player1Prefix + "gender") != null
					&& get(data, player1Prefix + "gender").trim().length() > 0) {
				Integer gender = new Integer(get(data, player1Prefix
						+ "gender"));
				if (gender.intValue() == PERSON_GENDER_FEMALE) {
					female = true;
				}
			}
			// A player-specific course[0] overrides the shared one. Without it, a social female
			// player is moved to course[1].
			boolean playerCourseEnabled = !""
					.equals(get(data, player1Prefix + "course[" + marker
							+ "].name"));

			// Any non-empty value counts as social, including "false".
			boolean social = !"".equals(get(data, player1Prefix + "social"));

			String coursePrefix = "course[" + marker + "].";
			if (playerCourseEnabled) {
				coursePrefix = player1Prefix + coursePrefix;
			} else {
				if (social && female) {
					coursePrefix = "course[1].";
				}
			}

			buffer.append(get(data, coursePrefix + "total.par")).append(
					SEPARATOR);
			buffer.append(get(data, coursePrefix + "total.metres")).append(
					SEPARATOR);
			buffer.append(get(data, coursePrefix + "ratingType")).append(" ").append(get(data, coursePrefix + "rating"))
					.append(SEPARATOR);
			buffer.append(get(data, "event.name")).append(SEPARATOR);

			// Must be numeric or this throws; the hole loops below still always emit 18 holes
			// whatever this count is.
			Integer holeCount = new Integer(get(data, "course.hole.count"));

			Set keys = data.getKeySet();
			Iterator iterator = keys.iterator();
			Map<String, Object> courseData = new HashMap<String, Object>();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (key.contains("course[1]")) {
					courseData.put(key, data.get(key));
				}

			}

			// Metres columns run holes 1 to 9, the out total, holes 10 to 18, then the in total;
			// the par columns below follow the same pattern.
			for (int h = 1; h <= 9; h++) {
				buffer.append(get(data, coursePrefix + "hole[" + h + "].metres"))
						.append(SEPARATOR);
			}
			buffer.append(get(data, coursePrefix + "out.metres")).append(
					SEPARATOR);
			for (int h = 10; h <= 18; h++) {
				buffer.append(get(data, coursePrefix + "hole[" + h + "].metres"))
						.append(SEPARATOR);
			}
			buffer.append(get(data, coursePrefix + "in.metres")).append(
					SEPARATOR);
			for (int h = 1; h <= 9; h++) {
				buffer.append(get(data, coursePrefix + "hole[" + h + "].par"))
						.append(SEPARATOR);
			}
			buffer.append(get(data, coursePrefix + "out.par")).append(SEPARATOR);
			for (int h = 10; h <= 18; h++) {
				buffer.append(get(data, coursePrefix + "hole[" + h + "].par"))
						.append(SEPARATOR);
			}
			buffer.append(get(data, coursePrefix + "in.par")).append(SEPARATOR);

			// A blank course handicap falls back to the plain handicap, so the value is null only
			// when both strings are blank.
			String playerHC = get(data, player1Prefix + "handicap");
			String coursePlayerHC = get(data, player1Prefix + "courseHandicap");
			GolfHandicap handicap = buildGolfHandicapFromString(playerHC);
			GolfHandicap courseHandicap = buildGolfHandicapFromString(coursePlayerHC);
			if (courseHandicap == null) {
				courseHandicap = handicap;
			}
			// Emits 18 stroke-index columns using the same course-prefix rules as above.
			buildStrokeIndexForPlayer(
					data,
					buffer,
					marker,
					courseHandicap,
					playerCourseEnabled ? player1Prefix : null,
					social,
					female);
			buffer.append(get(data, pagePrefix + "competitionHandicap")).append(
					SEPARATOR);
			for (int h = 1; h <= 18; h++) {
				buffer.append(
						get(data, coursePrefix + "hole[" + h + "].pinPosition"))
						.append(SEPARATOR);
			}
			for (int h = 1; h <= 18; h++) {
				buffer.append(
						get(data, coursePrefix + "hole[" + h + "].matchIndex"))
						.append(SEPARATOR);
			}

			// With no handicap at all, 18 zero strokes-received columns are written instead.
			if (courseHandicap != null) {
				Integer maxIndexMens = Integer.valueOf(get(data, coursePrefix
						+ "maxIndexMens"));
				Integer maxIndexLadies = Integer.valueOf(get(data, coursePrefix
						+ "maxIndexLadies"));

				AdjustParForIndex adjust = new AdjustParForIndex(maxIndexMens,
						maxIndexLadies, holeCount);

				// One hole object is reused and overwritten for each of the 18 holes; both
				// branches below set all three index fields, so nothing carries over from the
				// previous hole.
				CourseTeeBlockHole teeBlockHole = new CourseTeeBlockHole();

				CourseTeeMarkerHole courseTeeMarkerHole = new CourseTeeMarkerHole();
				courseTeeMarkerHole.setLength(new Integer(1));
				teeBlockHole.setCourseTeeMarkerHole(courseTeeMarkerHole);

				CourseHoleOrder courseHole = new CourseHoleOrder();

				for (int h = 1; h <= 18; h++) {
					courseHole.setHoleOrder(h);

					String parStr = get(data, coursePrefix + "hole[" + h + "].par");
					// A blank par yields 0 strokes for that hole, and a single space is read as
					// par 0.
					if (parStr == null || parStr.length() == 0) {
						buffer.append(0).append(SEPARATOR);
						continue;
					}
					if (" ".equals(parStr)) {
						parStr = "0";
					}
					Integer par = Integer.valueOf(parStr);
					teeBlockHole.getCourseTeeMarkerHole().setPar(par);

					Integer plusIndex = null;

					// Only plus handicaps (negative playing value) look for a plusIndex. A missing
					// one reads as "" and throws NumberFormatException, which is ignored so the
					// normal index is used.
					if (courseHandicap != null && courseHandicap.getPlayingHandicapValue() < 0) {
						try {
							String indexForPlusIndex = coursePrefix + "hole[" + h
									+ "].plusIndex";
							plusIndex = Integer.valueOf(get(data,
									indexForPlusIndex));
						} catch (NumberFormatException ignore) {
						}
					}

					if (plusIndex != null && plusIndex > 0) {
						teeBlockHole.setIndex1(plusIndex);
						teeBlockHole.setIndex2(null);
						teeBlockHole.setIndex3(null);
					}
					else {
						// The index may hold up to three values separated by "/", such as "3/21";
						// missing positions become null, and a non-numeric token throws uncaught.
						StringTokenizer indexSt = new StringTokenizer(get(data,coursePrefix + "hole["+ h+ "].index"),"/");
						if (indexSt.hasMoreTokens()) {
							teeBlockHole.setIndex1(Integer.valueOf(indexSt.nextToken()));
						} else {
							teeBlockHole.setIndex1(null);
						}
						if (indexSt.hasMoreTokens()) {
							teeBlockHole.setIndex2(Integer.valueOf(indexSt.nextToken()));
						} else {
							teeBlockHole.setIndex2(null);
						}
						if (indexSt.hasMoreTokens()) {
							teeBlockHole.setIndex3(Integer.valueOf(indexSt.nextToken()));
						} else {
							teeBlockHole.setIndex3(null);
						}

					}
					int nettPar;
					// Picks between the handicap-system adjuster, created anew for every hole, and
					// the per-page AdjustParForIndex.
					if (useParAdjuster==true) {
						nettPar = getParAdjuster().getAdjustedPar(
								new ScoreCardHole(teeBlockHole, h, courseHole),
								courseHandicap, holeCount);
					} else {
						nettPar = adjust.getAdjustedPar(new ScoreCardHole(teeBlockHole, h, courseHole), courseHandicap,
								female ? CourseConstants.GENDER_FEMALE : null,
								false);
					}
					// Strokes received is adjusted par minus par. For example, an adjusted 5 on a
					// par 4 gives 1 and an adjusted 3 gives -1.
					int strokesReceived =  nettPar - par;
					buffer.append(strokesReceived).append(SEPARATOR);
				}
			} else {
				for (int h = 1; h <= 18; h++) {
					buffer.append(0).append(SEPARATOR);
				}
			}

			// Print start times
			String teeTime = get(data, pagePrefix + "event.time");
			String bookingGroupName = get(data, pagePrefix + "event.tee");
			// Start times need both a tee time and a group name; otherwise 18 empty columns are
			// written.
			if (teeTime == null || "".equals(teeTime) || bookingGroupName == null
					|| "".equals(bookingGroupName)) {
				for (int h = 1; h <= 18; h++) {
					buffer.append("").append(SEPARATOR);
				}
			}
			else {

				int startTee = 1;
				Map<Integer, String> playingTimes = new TreeMap<Integer, String>();

				// Two-digit labels are tested first so that "Tee 12" matches 12 rather than 1. The
				// match is a substring test, and a name matching nothing starts at tee 1.
				String[] groups = {"10", "11", "12", "13", "14", "15", "16",
						"17", "18", "1", "2", "3", "4", "5", "6", "7", "8",
				"9"};
				int[] teeNumber = {10, 11, 12, 13, 14, 15, 16, 17, 18, 1, 2, 3,
						4, 5, 6, 7, 8, 9};
				for (int ii = 0; ii < groups.length; ii++) {
					if (bookingGroupName.indexOf(groups[ii]) >= 0) {
						startTee = teeNumber[ii];
						break;
					}
				}

				try {
					// Parses a 12-hour time such as "7:30 AM" and prints it in 24-hour form as
					// "07:30". A parse failure clears the map so that blanks are printed.
					SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm aa");
					SimpleDateFormat cardFormat = new SimpleDateFormat("HH:mm");

					Date d = hourFormat.parse(teeTime);  
					Calendar cal = Calendar.getInstance(); 
					cal.setTime(d);

					playingTimes.put(startTee, cardFormat.format(cal.getTime()));

					// Women's times come from course[1]'s per-hole playing times, and men's from
					// course[0].
					int playingTimesCourseId = 0;
					if (female) {
						playingTimesCourseId = 1;
					}

					// Starting at tee 10 at 07:30, holes 11 to 18 are timed first; then, because
					// startTee is now 11, holes 1 to 9 continue from hole 18's time. Starting at
					// tee 1, startTee becomes 2 and no wrap is needed. cal carries forward between
					// the two calls.
					startTee++;
					calculateTeeStartTime(data, playingTimesCourseId, cal,
							startTee, playingTimes, cardFormat, 18);
					if (startTee > 2) {
						calculateTeeStartTime(data, playingTimesCourseId, cal,
								1, playingTimes, cardFormat, startTee - 2);
					}
				} catch (ParseException e) {
					playingTimes.clear();
				}
				if (playingTimes.isEmpty()) {
					for (int h = 1; h <= 18; h++) {
						buffer.append("").append(SEPARATOR);
						continue;
					}
				}
				else {
					for (int h = 1; h <= 18; h++) {
						buffer.append(playingTimes.get(Integer.valueOf(h))).append(
								SEPARATOR);
					}
				}
			}

			buffer.append(get(data, pagePrefix + "player[3].name")).append(
					SEPARATOR);
			buffer.append(get(data, pagePrefix + "player[4].name")).append(
					SEPARATOR);

			buffer.append(get(data, "event.comments")).append(SEPARATOR);
			buffer.append(get(data, "competition.comments")).append(SEPARATOR);

			String p1 = get(data, pagePrefix + "player[1].playingHandicap");
			String p2 = get(data, pagePrefix + "player[2].playingHandicap");
			String p3 = get(data, pagePrefix + "player[3].playingHandicap");
			String p4 = get(data, pagePrefix + "player[4].playingHandicap");
			// A blank playing handicap becomes the sentinel -9999 and is printed as the blank it
			// was. Zero or below is printed with a plus sign, so -3 becomes "+3" and 0 becomes
			// "+0"; non-numeric text throws.
			Integer p1HC = Integer.parseInt(p1.equals("") ? "-9999" : p1);
			Integer p2HC = Integer.parseInt(p2.equals("") ? "-9999" : p2);
			Integer p3HC = Integer.parseInt(p3.equals("") ? "-9999" : p3);
			Integer p4HC = Integer.parseInt(p4.equals("") ? "-9999" : p4);
			if (p1HC <= 0 && p1HC != -9999) {
				buffer.append("+" + (0 - p1HC)).append(SEPARATOR);
			} else {
				buffer.append(p1).append(SEPARATOR);
			}
			if (p2HC <= 0 && p2HC != -9999) {
				buffer.append("+" + (0 - p2HC)).append(SEPARATOR);
			} else {
				buffer.append(p2).append(SEPARATOR);
			}
			if (p3HC <= 0 && p3HC != -9999) {
				buffer.append("+" + (0 - p3HC)).append(SEPARATOR);
			} else {
				buffer.append(p3).append(SEPARATOR);
			}
			if (p4HC <= 0 && p4HC != -9999) {
				buffer.append("+" + (0 - p4HC)).append(SEPARATOR);
			} else {
				buffer.append(p4).append(SEPARATOR);
			}
			// Exact Handicap
			buffer.append(get(data, pagePrefix + "player[1].exactHandicap"))
					.append(SEPARATOR);
			String playerHC2 = get(data, pagePrefix + "player[2].exactHandicap");
			buffer.append(playerHC2).append(SEPARATOR);
			buffer.append(get(data, pagePrefix + "player[3].exactHandicap"))
					.append(SEPARATOR);
			buffer.append(get(data, pagePrefix + "player[4].exactHandicap"))
					.append(SEPARATOR);
			// Course Handicap
			buffer.append(get(data, pagePrefix + "player[1].courseHandicap")).append(SEPARATOR);
			String playerCourseHC2 = get(data, pagePrefix + "player[2].courseHandicap");
			buffer.append(playerCourseHC2).append(SEPARATOR);
			buffer.append(get(data, pagePrefix + "player[3].courseHandicap")).append(SEPARATOR);
			buffer.append(get(data, pagePrefix + "player[4].courseHandicap")).append(SEPARATOR);

			buffer.append(get(data, coursePrefix + "scratchRating")).append(SEPARATOR);
			buffer.append(get(data, coursePrefix + "bogeyRating")).append(SEPARATOR);
			buffer.append(get(data, coursePrefix + "slope")).append(SEPARATOR);
			buffer.append(get(data, coursePrefix + "name")).append(SEPARATOR);
			buffer.append(get(data, coursePrefix + "description")).append(SEPARATOR);

			for (int h = 1; h <= 18; h++) {
				buffer.append(
						get(data, coursePrefix + "hole[" + h + "].holeLabel"))
						.append(SEPARATOR);
			}

			for (int h = 1; h <= 4; h++) {
				buffer.append(
						get(data, pagePrefix + "player[" + h
								+ "].membershipTypeCode")).append(SEPARATOR);
			}

			// Second course block, for player 2 on course[1] or on player 2's own override.
			int otherCourseId = marker == 0 ? 1 : 0;

			boolean player2CourseEnabled = !""
					.equals(get(data, player2Prefix + "course[" + otherCourseId
							+ "].total.par"));
			coursePrefix = "course[" + otherCourseId + "].";
			if (player2CourseEnabled) {
				coursePrefix = player2Prefix + coursePrefix;
			}

			// Printed only when hole 1 has metres; otherwise 40 blanks fill the same width: 18
			// indexes, 18 pars and 4 totals.
			if (get(data, coursePrefix + "hole[1].metres") != null
					&& get(data, coursePrefix + "hole[1].metres").trim().length() > 0) {

				handicap = buildGolfHandicapFromString(playerHC2);
				courseHandicap = buildGolfHandicapFromString(playerCourseHC2);
				if (courseHandicap == null) {
					courseHandicap = handicap;
				}
				// social and female are false, so the shared course[1] prefix is never redirected
				// here.
				buildStrokeIndexForPlayer(
						data,
						buffer,
						otherCourseId,
						courseHandicap,
						player2CourseEnabled ? player2Prefix : null,
						false,
						false);

				for (int h = 1; h <= 18; h++) {
					buffer.append(
							get(data, coursePrefix + "hole[" + h + "].par"))
							.append(SEPARATOR);
				}
				buffer.append(get(data, coursePrefix + "out.par")).append(
						SEPARATOR);
				buffer.append(get(data, coursePrefix + "in.par")).append(
						SEPARATOR);
				buffer.append(get(data, coursePrefix + "out.metres")).append(
						SEPARATOR);
				buffer.append(get(data, coursePrefix + "in.metres")).append(
						SEPARATOR);
			} else {
				for (int h = 1; h <= 40; h++) {
					buffer.append("").append(SEPARATOR);
				}
			}
		}

		return buffer.toString();

	}

	/**
	 * Appends 18 stroke-index columns, choosing the course prefix the same way as the caller.
	 */
	private void buildStrokeIndexForPlayer(PrintAppletParameters data,
			StringBuffer buffer,
			int marker,
			GolfHandicap courseHandicap,
			String playerPrefix,
			boolean social,
			boolean female) {

		String coursePrefix = "course[" + marker + "].";
		if (playerPrefix != null) {
			coursePrefix = playerPrefix + coursePrefix;
		}
		else {
			if (social && female) {
				coursePrefix = "course[1].";
			}
		}

		for (int h = 1; h <= 18; h++) {

			Integer plusIndex = null;
			// For plus handicaps a positive plusIndex replaces the hole index. A blank or
			// unparseable one is skipped, leaving the normal index.
			if (courseHandicap != null && courseHandicap.getPlayingHandicapValue() < 0) {

				String indexForPlusIndex = coursePrefix + "hole[" + h + "].plusIndex";
				try {
					String plusIndexStr = get(data, indexForPlusIndex);
					if (plusIndexStr != null && plusIndexStr.length() > 0) {
						plusIndex = Integer.valueOf(plusIndexStr);
					}
				} catch (NumberFormatException ignore) {
				}
			}

			if (plusIndex != null && plusIndex > 0) {
				buffer.append(plusIndex.toString()).append(SEPARATOR);
			} else {
				buffer.append(
						get(data, coursePrefix + "hole[" + h + "].index"))
						.append(SEPARATOR);
			}
		}
	}

	/**
	 * A missing key becomes "". Runs of commas and double quotes are removed so the value cannot
	 * split a column, and JavaScript escaping is added only when the activex printing flag is
	 * exactly "true".
	 */
	private String get(PrintAppletParameters data, String key) {
		String value = data.get(key);
		if (value != null) {
			value = value.replaceAll("[,\"]+", "");

			if ("true".equals(data
					.get("gas.scorecard.activex.printing.enabled"))) {
				value = jsEscape(value);
			}
			return value;
		} else {
			return "";
		}

	}

	/**
	 * Blank input gives null. "+2.5" parses to 2.5 and is negated to -2.5, a plus handicap.
	 * Unparseable text gives a zero handicap rather than failing.
	 */
	private GolfHandicap buildGolfHandicapFromString(String playerHC) {

		GolfHandicap handicap = null;
		if (playerHC != null && !"".equals(playerHC)) {

			try {
				float hc = Float.parseFloat(playerHC);
				if (playerHC.startsWith("+")) {
					hc = 0 - hc;
				}
				handicap = new GolfHandicap(hc);
			} catch (NumberFormatException nfe) {
				handicap = new GolfHandicap(0.0F);
			}
		}
		return handicap;
	}

	/**
	 * For each hole from startTee to lastHole, adds the previous hole's playingTime in minutes to
	 * the shared cal and records that time; hole 1 follows hole 18. A missing time adds nothing
	 * and a non-numeric one adds 0, so that hole shares the prior time. Both cal and playingTimes
	 * are changed in place.
	 */
	public void calculateTeeStartTime(PrintAppletParameters data,
			int courseId,
			Calendar cal,
			int startTee,
			Map<Integer, String> playingTimes,
			SimpleDateFormat cardFormat,
			int lastHole) {
		for (int h = startTee; h <= lastHole; h++) {
			int previousHole = h - 1;
			if (h == 1) {
				previousHole = 18;
			}
			String playingTimeStr = get(data, "course[" + courseId
					+ "].hole[" + previousHole + "].playingTime");

			if (playingTimeStr != null && !"".equals(playingTimeStr)) {
				int lastHolePlayingTime = 0;
				try {
					lastHolePlayingTime = Integer.parseInt(playingTimeStr);
				} catch (NumberFormatException e) {
				}
				cal.add(Calendar.MINUTE, lastHolePlayingTime);
			}

			playingTimes.put(h, cardFormat.format(cal.getTime()));
		}
	}

	/**
	 * Double quotes become &quot;, single quotes are backslash-escaped, \n becomes <br> and \r is
	 * dropped.
	 */
	private static String jsEscape(String value) {

		StringBuffer outBuffer = new StringBuffer();
		char[] inChars = value.toCharArray();
		for (int n = 0; n < inChars.length; n++) {
			if (inChars[n] == '"') {
				outBuffer.append("&quot;");
			}
			else if (inChars[n] == '\'') {
				outBuffer.append("\\'");
			}
			else if (inChars[n] == '\r' || inChars[n] == '\n') {
				if (inChars[n] == '\n') {
					outBuffer.append("<br>");
				}
			}
			else {
				outBuffer.append(inChars[n]);
			}
		}
		return outBuffer.toString();
	}

	/**
	 * Returns a new adjuster on every call.
	 */
	private ParAdjuster getParAdjuster() {
		return new DefaultAdjustParForIndex();
	}

	/**
	 * Instance field copied from the shared constant and compared against parsed gender codes.
	 */
	private final int PERSON_GENDER_FEMALE = CourseConstants.GENDER_FEMALE;

}
