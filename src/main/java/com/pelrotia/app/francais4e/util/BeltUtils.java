/*
 * Maps a numeric belt level to data about the belt that level falls in: its name string, a second
 * identifier string, three drawable images and the first level of the next belt. Each public
 * getter passes one BeltColumn to the private getBeltResource, which picks a band of levels with
 * an if-else chain and then a column with a switch, reading the static resource fields at call
 * time. The text helpers and openBeltImage build on those getters and resolve the ids through a
 * Context into a formatted message or an asset stream. No state is kept beyond the static fields,
 * so the methods can be called in any order.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelrotia.app.francais4e.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static-only holder: every method is static and reads the fields below, so callers use the class
 * name and need no instance.
 */
public class BeltUtils
{
    /**
     * Name string ids, one per belt band. The fields are public and not final, and getBeltResource
     * reads them on each call, so reassigning one changes what every getter returns from then on.
     */
    public static int noBeltName = R.string.no_belt;
    public static int whiteBeltName = R.string.white_belt;
    public static int yellowWhiteBeltName = R.string.yellow_white_belt;
    public static int yellowBeltName = R.string.yellow_belt;
    public static int orangeYellowBeltName = R.string.orange_yellow_belt;
    public static int orangeBeltName = R.string.orange_belt;
    public static int greenOrangeBeltName = R.string.green_orange_belt;
    public static int greenBeltName = R.string.green_belt;
    public static int blueBeltName = R.string.blue_belt;
    public static int purpleBeltName = R.string.purple_belt;
    public static int brownBeltName = R.string.brown_belt;
    public static int redBeltName = R.string.red_belt;
    public static int blackBeltName = R.string.black_belt;
    public static int blackDan2BeltName = R.string.black_dan_2_belt;
    public static int blackDan3BeltName = R.string.black_dan_3_belt;
    public static int blackDan4BeltName = R.string.black_dan_4_belt;
    public static int blackDan5BeltName = R.string.black_dan_5_belt;
    public static int blackDan6BeltName = R.string.black_dan_6_belt;
    public static int blackMasterName = R.string.black_master;

    public static int itoochLaurelImage = R.drawable.itooch_laurel;
    /**
     * Belt drawable ids returned for the BELT_IMAGE_ID column. The order here follows the bands in
     * getBeltResource, from level 1 up to level 90 and beyond.
     */
    public static int noBeltImage = R.drawable.belt_no_belt;
    public static int whiteBeltImage = R.drawable.belt_white;
    public static int whiteYellowBeltImage = R.drawable.belt_white_yellow;
    public static int yellowBeltImage = R.drawable.belt_yellow;
    public static int yellowOrangeBeltImage = R.drawable.belt_yellow_orange;
    public static int orangeBeltImage = R.drawable.belt_orange;
    public static int orangeGreenBeltImage = R.drawable.belt_orange_green;
    public static int greenBeltImage = R.drawable.belt_green;
    public static int blueBeltImage = R.drawable.belt_blue;
    public static int purpleBeltImage = R.drawable.belt_purple;
    public static int brownBeltImage = R.drawable.belt_brown;
    public static int redBeltImage = R.drawable.belt_red;
    public static int blackBeltImage = R.drawable.belt_black;
    public static int blackDan2BeltImage = R.drawable.belt_black_dan_2;
    public static int blackDan3BeltImage = R.drawable.belt_black_dan_3;
    public static int blackDan4BeltImage = R.drawable.belt_black_dan_4;
    public static int blackDan5BeltImage = R.drawable.belt_black_dan_5;
    public static int blackDan6BeltImage = R.drawable.belt_black_dan_6;
    public static int blackMasterBeltImage = R.drawable.belt_black_master;

    /**
     * Drawable ids returned for the ITOOCH_BELT_IMAGE_ID column, with one per band as with the
     * plain belt images above.
     */
    public static int itoochNoBeltImage = R.drawable.itooch_no_belt;
    public static int itoochWhiteImage = R.drawable.itooch_white;
    public static int itoochWhiteYellowImage = R.drawable.itooch_white_yellow;
    public static int itoochYellowImage = R.drawable.itooch_yellow;
    public static int itoochYellowOrangeImage = R.drawable.itooch_yellow_orange;
    public static int itoochOrangeImage = R.drawable.itooch_orange;
    public static int itoochOrangeGreenImage = R.drawable.itooch_orange_green;
    public static int itoochGreenImage = R.drawable.itooch_green;
    public static int itoochBlueImage = R.drawable.itooch_blue;
    public static int itoochPurpleImage = R.drawable.itooch_purple;
    public static int itoochBrownImage = R.drawable.itooch_brown;
    public static int itoochRedImage = R.drawable.itooch_red;
    public static int itoochBlackImage = R.drawable.itooch_black;
    public static int itoochBlackDan2Image = R.drawable.itooch_black_dan_2;
    public static int itoochBlackDan3Image = R.drawable.itooch_black_dan_3;
    public static int itoochBlackDan4Image = R.drawable.itooch_black_dan_4;
    public static int itoochBlackDan5Image = R.drawable.itooch_black_dan_5;
    public static int itoochBlackDan6Image = R.drawable.itooch_black_dan_6;
    public static int itoochBlackMasterImage = R.drawable.itooch_black_master;

    /**
     * Drawable ids returned for the ITOOCH_BELT_SCORE_IMAGE_ID column. Each band pairs one of
     * these with the matching image from the group above.
     */
    public static int itoochNoBeltScoreImage = R.drawable.itooch_no_belt_score;
    public static int itoochWhiteScoreImage = R.drawable.itooch_white_score;
    public static int itoochWhiteYellowScoreImage = R.drawable.itooch_white_yellow_score;
    public static int itoochYellowScoreImage = R.drawable.itooch_yellow_score;
    public static int itoochYellowOrangeScoreImage = R.drawable.itooch_yellow_orange_score;
    public static int itoochOrangeScoreImage = R.drawable.itooch_orange_score;
    public static int itoochOrangeGreenScoreImage = R.drawable.itooch_orange_green_score;
    public static int itoochGreenScoreImage = R.drawable.itooch_green_score;
    public static int itoochBlueScoreImage = R.drawable.itooch_blue_score;
    public static int itoochPurpleScoreImage = R.drawable.itooch_purple_score;
    public static int itoochBrownScoreImage = R.drawable.itooch_brown_score;
    public static int itoochRedScoreImage = R.drawable.itooch_red_score;
    public static int itoochBlackScoreImage = R.drawable.itooch_black_score;
    public static int itoochBlackDan2ScoreImage = R.drawable.itooch_black_dan_2_score;
    public static int itoochBlackDan3ScoreImage = R.drawable.itooch_black_dan_3_score;
    public static int itoochBlackDan4ScoreImage = R.drawable.itooch_black_dan_4_score;
    public static int itoochBlackDan5ScoreImage = R.drawable.itooch_black_dan_5_score;
    public static int itoochBlackDan6ScoreImage = R.drawable.itooch_black_dan_6_score;
    public static int itoochBlackMasterScoreImage = R.drawable.itooch_black_master_score;


    /**
     * Equals the lower bound of the last band: from level 90 up, getBeltResource gives the top
     * belt and NEXT_BELT_LEVEL is -1.
     */
    public static int maxBeltLevel = 90;


    /**
     * Returns the name string id for the band containing beltLevel; getBeltName and the text
     * helpers resolve it through a Context.
     */
    public static int getBeltStringId(int beltLevel)
    {
        return getBeltResource(BeltColumn.BELT_STRING_ID, beltLevel);
    }

    /**
     * Returns a second string id per band. openBeltImage uses its text as the asset file name, so
     * it is kept apart from the display name returned by getBeltStringId.
     */
    public static int getBeltStringUid(int beltLevel)
    {
        return getBeltResource(BeltColumn.BELT_STRING_UID, beltLevel);
    }

    /**
     * Returns the belt drawable id for the band. For example, levels 4 and 5 both return
     * yellowBeltImage.
     */
    public static int getBeltImageId(int beltLevel)
    {
        return getBeltResource(BeltColumn.BELT_IMAGE_ID, beltLevel);
    }

    /**
     * Returns the first level of the next band, or -1 from level 90 up. For example, level 7 lies
     * in band 6–8, so this returns 9.
     */
    public static int getNextBeltLevel(int beltLevel)
    {
        return getBeltResource(BeltColumn.NEXT_BELT_LEVEL, beltLevel);
    }

    /**
     * Returns the band's drawable id from the itooch image group.
     */
    public static int getItoochBeltImageId(int beltLevel)
    {
        return getBeltResource(BeltColumn.ITOOCH_BELT_IMAGE_ID, beltLevel);
    }

    /**
     * Returns the band's drawable id from the itooch score-image group.
     */
    public static int getItoochScoreImageId(int beltLevel)
    {
        return getBeltResource(BeltColumn.ITOOCH_BELT_SCORE_IMAGE_ID, beltLevel);
    }


    /**
     * Looks up the belt's display name and passes it as the format argument of the unlocked_belt
     * string, so that string's placeholder receives the name.
     */
    public static String getUnlockedBeltText(int beltLevel, Context context)
    {
        String beltName = getBeltName(beltLevel, context);
        String unlockedBeltText = context.getString(R.string.unlocked_belt, beltName);
        return unlockedBeltText;
    }

    /**
     * Same name lookup as getUnlockedBeltText, but with the unlocked_belt_2 template and the
     * result upper-cased.
     */
    public static String getUnlockedBeltMessage(int beltLevel, Context context)
    {
        // The settings are loaded before getLocale is read below, so the upper-casing uses the
        // locale as it stands after this load.
        AppSettings.loadSettings(context);
        String beltName = getBeltName(beltLevel, context);
        String unlockedBeltText = context.getString(R.string.unlocked_belt_2, beltName);
        // Upper-casing takes an explicit Locale because case mapping depends on locale. The
        // default locale could map letters differently from the app's chosen one.
        String capitalizedText = unlockedBeltText.toUpperCase( AppSettings.getLocale());
        return capitalizedText;
    }

    /**
     * Resolves the band's name id into text in the Context's current resource configuration.
     */
    public static String getBeltName(int beltLevel, Context context)
    {
        String beltName = context.getString(getBeltStringId(beltLevel));
        return beltName;
    }

    // Says if this is the first level for a belt.
    public static boolean isBeltThreshold(int score)
    {
        // True exactly for the lower bound of each band in getBeltResource except the first band
        // (level 1), i.e. the values NEXT_BELT_LEVEL can return. For example, 9 gives true because
        // it starts band 9–11, and 10 gives false. Values below 2 or above 90 give false, even
        // though every level from 90 up maps to the top belt.
        switch (score)
        {
            case 2:
            case 3:
            case 4:
            case 6:
            case 9:
            case 12:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
            case 40:
            case 45:
            case 50:
            case 60:
            case 70:
            case 80:
            case 90:
                return true;
            default:
                return false;
        }

    }

    /**
     * Table lookup written as code. The if-else chain selects a band (1, 2, 3, 4–5, 6–8, 9–11,
     * 12–14, 15–19, 20–24, 25–29, 30–34, 35–39, 40–44, 45–49, 50–59, 60–69, 70–79, 80–89, then
     * everything else), and the inner switch selects the column. Every branch's switch handles all
     * seven BeltColumn constants, so -1 comes only from the columns that are explicitly -1 in the
     * last branch. A null column makes the switch throw NullPointerException.
     */
    private static int getBeltResource(BeltColumn column, int beltLevel)
    {
        // Single-level bands are tested by equality, and wider bands by range. Each range's lower
        // bound is the previous band's upper bound plus one, so bands neither overlap nor leave
        // gaps from 1 upward.
        if (beltLevel == 1)
        {
            // In every band, NEXT_BELT_LEVEL and NEXT_BELT_STRING_ID describe the following band.
            // If a band boundary moves, both of these values in the previous band must change with
            // it, along with the matching case in isBeltThreshold.
            switch (column)
            {
                case BELT_STRING_ID:
                    return noBeltName;
                case BELT_IMAGE_ID:
                    return noBeltImage;
                case NEXT_BELT_LEVEL:
                    // Returns a level number, not a resource id: the NEXT_BELT_LEVEL column mixes
                    // plain integers into a method that otherwise returns resource ids.
                    return 2;
                case NEXT_BELT_STRING_ID:
                    return whiteBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochNoBeltImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochNoBeltScoreImage;
                case BELT_STRING_UID:
                    // Unlike the other columns, the uid ids are read straight from R and not
                    // through a static field, so reassigning a field leaves them unchanged.
                    return R.string.no_belt_uid;
                default:
                    // Only reached by an enum constant without its own case. With the current
                    // seven constants that cannot happen, so -1 here signals a column added to
                    // BeltColumn but not to this switch.
                    return -1;
            }
        }
        else if (beltLevel == 2)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return whiteBeltName;
                case BELT_IMAGE_ID:
                    return whiteBeltImage;
                case NEXT_BELT_LEVEL:
                    return 3;
                case NEXT_BELT_STRING_ID:
                    return yellowWhiteBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochWhiteImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochWhiteScoreImage;
                case BELT_STRING_UID:
                    return R.string.white_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel == 3)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return yellowWhiteBeltName;
                case BELT_IMAGE_ID:
                    return whiteYellowBeltImage;
                case NEXT_BELT_LEVEL:
                    return 4;
                case NEXT_BELT_STRING_ID:
                    return yellowBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochWhiteYellowImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochWhiteYellowScoreImage;
                case BELT_STRING_UID:
                    return R.string.yellow_white_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 3 && beltLevel <= 5)
        {
            // Band 4–5 reuses yellowBeltName; its next level is 6, so getLevelsToNextBelt(4) is 6
            // - 4 = 2.
            switch (column)
            {
                case BELT_STRING_ID:
                    return yellowBeltName;
                case BELT_IMAGE_ID:
                    return yellowBeltImage;
                case NEXT_BELT_LEVEL:
                    return 6;
                case NEXT_BELT_STRING_ID:
                    return orangeYellowBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochYellowImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochYellowScoreImage;
                case BELT_STRING_UID:
                    return R.string.yellow_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 5 && beltLevel <= 8)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return orangeYellowBeltName;
                case BELT_IMAGE_ID:
                    return yellowOrangeBeltImage;
                case NEXT_BELT_LEVEL:
                    return 9;
                case NEXT_BELT_STRING_ID:
                    return orangeBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochYellowOrangeImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochYellowOrangeScoreImage;
                case BELT_STRING_UID:
                    return R.string.orange_yellow_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 8 && beltLevel <= 11)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return orangeBeltName;
                case BELT_IMAGE_ID:
                    return orangeBeltImage;
                case NEXT_BELT_LEVEL:
                    return 12;
                case NEXT_BELT_STRING_ID:
                    return greenOrangeBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochOrangeImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochOrangeScoreImage;
                case BELT_STRING_UID:
                    return R.string.orange_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 11 && beltLevel <= 14)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return greenOrangeBeltName;
                case BELT_IMAGE_ID:
                    return orangeGreenBeltImage;
                case NEXT_BELT_LEVEL:
                    return 15;
                case NEXT_BELT_STRING_ID:
                    return greenBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochOrangeGreenImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochOrangeGreenScoreImage;
                case BELT_STRING_UID:
                    return R.string.green_orange_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 14 && beltLevel <= 19)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return greenBeltName;
                case BELT_IMAGE_ID:
                    return greenBeltImage;
                case NEXT_BELT_LEVEL:
                    return 20;
                case NEXT_BELT_STRING_ID:
                    return blueBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochGreenImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochGreenScoreImage;
                case BELT_STRING_UID:
                    return R.string.green_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 19 && beltLevel <= 24)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blueBeltName;
                case BELT_IMAGE_ID:
                    return blueBeltImage;
                case NEXT_BELT_LEVEL:
                    return 25;
                case NEXT_BELT_STRING_ID:
                    return purpleBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlueImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlueScoreImage;
                case BELT_STRING_UID:
                    return R.string.blue_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 24 && beltLevel <= 29)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return purpleBeltName;
                case BELT_IMAGE_ID:
                    return purpleBeltImage;
                case NEXT_BELT_LEVEL:
                    return 30;
                case NEXT_BELT_STRING_ID:
                    return brownBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochPurpleImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochPurpleScoreImage;
                case BELT_STRING_UID:
                    return R.string.purple_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 29 && beltLevel <= 34)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return brownBeltName;
                case BELT_IMAGE_ID:
                    return brownBeltImage;
                case NEXT_BELT_LEVEL:
                    return 35;
                case NEXT_BELT_STRING_ID:
                    return redBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBrownImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBrownScoreImage;
                case BELT_STRING_UID:
                    return R.string.brown_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 34 && beltLevel <= 39)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return redBeltName;
                case BELT_IMAGE_ID:
                    return redBeltImage;
                case NEXT_BELT_LEVEL:
                    return 40;
                case NEXT_BELT_STRING_ID:
                    return blackBeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochRedImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochRedScoreImage;
                case BELT_STRING_UID:
                    return R.string.red_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 39 && beltLevel <= 44)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackBeltName;
                case BELT_IMAGE_ID:
                    return blackBeltImage;
                case NEXT_BELT_LEVEL:
                    return 45;
                case NEXT_BELT_STRING_ID:
                    return blackDan2BeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 44 && beltLevel <= 49)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackDan2BeltName;
                case BELT_IMAGE_ID:
                    return blackDan2BeltImage;
                case NEXT_BELT_LEVEL:
                    return 50;
                case NEXT_BELT_STRING_ID:
                    return blackDan3BeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan2Image;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan2ScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_dan_2_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 49 && beltLevel <= 59)
        {
            // The bands widen from five levels to ten here: 50–59 gives 60 as the next level, so
            // getLevelsToNextBelt(50) returns 10.
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackDan3BeltName;
                case BELT_IMAGE_ID:
                    return blackDan3BeltImage;
                case NEXT_BELT_LEVEL:
                    return 60;
                case NEXT_BELT_STRING_ID:
                    return blackDan4BeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan3Image;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan3ScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_dan_3_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 59 && beltLevel <= 69)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackDan4BeltName;
                case BELT_IMAGE_ID:
                    return blackDan4BeltImage;
                case NEXT_BELT_LEVEL:
                    return 70;
                case NEXT_BELT_STRING_ID:
                    return blackDan5BeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan4Image;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan4ScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_dan_4_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 69 && beltLevel <= 79)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackDan5BeltName;
                case BELT_IMAGE_ID:
                    return blackDan5BeltImage;
                case NEXT_BELT_LEVEL:
                    return 80;
                case NEXT_BELT_STRING_ID:
                    return blackDan6BeltName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan5Image;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan5ScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_dan_5_belt_uid;
                default:
                    return -1;
            }
        }
        else if (beltLevel > 79 && beltLevel <= 89)
        {
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackDan6BeltName;
                case BELT_IMAGE_ID:
                    return blackDan6BeltImage;
                case NEXT_BELT_LEVEL:
                    return 90;
                case NEXT_BELT_STRING_ID:
                    return blackMasterName;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackDan6Image;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackDan6ScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_dan_6_belt_uid;
                default:
                    return -1;
            }
        }
        else
        {
            // Catch-all branch: it takes level 90 and above, and also 0 and negative levels,
            // because none of the earlier tests matches them. Both kinds of input therefore get
            // the top belt's name and images.
            switch (column)
            {
                case BELT_STRING_ID:
                    return blackMasterName;
                case BELT_IMAGE_ID:
                    return blackMasterBeltImage;
                case NEXT_BELT_LEVEL:
                    // -1 marks that no further belt exists. getLevelsToNextBelt checks for this
                    // value and does not subtract it.
                    return -1;
                case NEXT_BELT_STRING_ID:
                    return -1;
                case ITOOCH_BELT_IMAGE_ID:
                    return itoochBlackMasterImage;
                case ITOOCH_BELT_SCORE_IMAGE_ID:
                    return itoochBlackMasterScoreImage;
                case BELT_STRING_UID:
                    return R.string.black_master_uid;
                default:
                    return -1;
            }
        }
    }

    /**
     * Selects which value getBeltResource returns for a band. The constant order does not matter
     * because the switches match by name, and NEXT_BELT_LEVEL is the one column whose values are
     * level numbers.
     */
    enum BeltColumn
    {
        BELT_STRING_ID, BELT_IMAGE_ID, NEXT_BELT_STRING_ID, ITOOCH_BELT_SCORE_IMAGE_ID, ITOOCH_BELT_IMAGE_ID, NEXT_BELT_LEVEL, BELT_STRING_UID
    }

    ;

    /**
     * Difference between the next band's start and the given level. For example, level 22 lies in
     * band 20–24 with next level 25, so the result is 3. Any level the last branch catches,
     * including 90 or 0, gives -1.
     */
    public static int getLevelsToNextBelt(int level)
    {
        int nextBeltLevel = getNextBeltLevel(level);
        int levelsToNextBelt = -1;
        // Guards the subtraction: without it, level 90 would yield -1 - 90 = -91 instead of the -1
        // sentinel.
        if (nextBeltLevel != -1)
        {
            levelsToNextBelt = nextBeltLevel - level;
        }
        return levelsToNextBelt;
    }

    /**
     * Opens the belt's PNG from the app assets. The caller owns the returned stream and must close
     * it, and AssetManager.open throws IOException when no file has that path.
     */
    public static InputStream openBeltImage(Context context, int beltLevel) throws IOException
    {
        // The uid string, not the display name, builds the path, so the file name is the same
        // whatever language the display name is shown in, as long as the uid text is not
        // translated.
        int beltStringUid = getBeltStringUid(beltLevel);
        String beltName  = context.getString(beltStringUid);
        AssetManager assetManager = context.getAssets();
        // The path is "belts/" plus the uid text plus ".png", with nothing escaped. The uid text
        // must therefore match the asset file name exactly, including case.
        InputStream beltImageStream = assetManager.open("belts/" + beltName + ".png");
        return beltImageStream;
    }
}
