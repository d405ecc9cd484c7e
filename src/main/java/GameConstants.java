/**
 * The game's fixed tables: string ids, resource ids, screen coordinates, colours and money.
 * String ids point into the string table (pack "/1" entry 5, tools/strings.txt line = id).
 * Resource ids are entries of pack "/2" (cards 0, chip piles 1, HUD 2, table markers 3, intro
 * figure 4, small portraits 5-11, suits 12, ranks 13, avatars 14-20, human avatar 21, table
 * PNGs 22-24, table label sheets 25-27) or pack "/3" (club sheets 0-2, large portraits 3-9).
 * Character tables are indexed by character 0..6, level tables by career level 0..6, seat
 * position tables by screen position (0 lower left, 1 upper left, 2 upper right, 3 lower right,
 * 4 the human at the bottom). Tables read as rows of w use index row * w + column.
 */
public interface GameConstants {

    // Menus: main menu rows 1..7 (drawn at y 41 + 9i), options rows, help sub-menu rows (y 39 + 9i),
    // help topic titles, soft key labels (setSoftKeys index 0..5), highlight colours (animStep 0..5).
    int[] MAIN_MENU_LABELS = {258, 259, 260, 261, 262, 263, 264};
    int[] OPTION_LABELS = {425, 426, 427, 428};
    int[] SUB_MENU_LABELS = {525, 526, 527, 528, 529, 530, 531};
    int[] TOPIC_TITLES = {532, 539, 546, 551, 554};
    // select, back, play, menu, next, pause
    int[] SOFT_KEY_LABELS = {4, 5, 6, 7, 9, 10};
    int[] HIGHLIGHT_COLORS = {0x102040, 0x183060, 0x204080, 0x2850A0, 0x3060C0, 0x3870E0};

    // Cheat codes: six codes of four keys, as the key masks of keyCodeToMask (key d = 1 << d).
    // Only the keys 0, 1, 3, 7 and 9 are used, since 2, 4, 6 and 8 move menus and 5 is fire.
    // 0: 7731 take every stack, 1: 1997 all seats play themselves, 2: 3003 your stack to 0,
    // 3: 9119 show all cards, 4: 0137 string browser (main menu), 5: 7930 take seats 0-2.
    int[] CHEAT_CODES = {
        0x80, 0x80, 0x8, 0x2,
        0x2, 0x200, 0x200, 0x80,
        0x8, 0x1, 0x1, 0x8,
        0x200, 0x2, 0x2, 0x200,
        0x1, 0x2, 0x8, 0x80,
        0x80, 0x200, 0x8, 0x1
    };

    // Characters 0..6: AI start level (Player constructor; 6 = random each hand), name,
    // title, number of bust remarks and the remarks (rows of 5 string ids).
    int[] CHARACTER_START_LEVELS = {0, 1, 2, 3, 4, 6, 4};
    int[] CHARACTER_NAME_STRINGS = {265, 266, 267, 268, 269, 270, 271};
    int[] CHARACTER_DESCRIPTION_STRINGS = {272, 273, 274, 275, 276, 277, 278};
    int[] BUST_REMARK_COUNTS = {3, 3, 3, 3, 3, 3, 3};
    int[] BUST_REMARKS = {
        298, 299, 300, 298, 298,
        301, 302, 303, 301, 301,
        304, 305, 306, 304, 304,
        307, 308, 309, 307, 307,
        310, 311, 312, 310, 310,
        313, 314, 315, 313, 313,
        316, 317, 318, 316, 316
    };

    // Quick game seating: seats 0 and 3 draw from END_SEAT_CHARACTERS, seats 1 and 2 from
    // MIDDLE_SEAT_CHARACTERS; each set holds two characters unlocked at start (0, 1, 3, 5).
    int[] END_SEAT_CHARACTERS = {0, 3, 6};
    int[] MIDDLE_SEAT_CHARACTERS = {1, 5, 2, 4};
    // Career tables: the characters of seats 0..3 per level (row 0 also seats the tutorial).
    int[] SEAT_CHARACTERS = {
        0, 1, 5, 3,
        2, 0, 1, 3,
        4, 5, 2, 0,
        1, 6, 3, 4,
        3, 2, 6, 5,
        5, 4, 0, 6,
        6, 3, 4, 2
    };
    // Level bosses (the seat 0 character of the level's table), their AI start level, the
    // number of AI levels to pick from and those levels (rows of 5), and the gallery order.
    int[] LEVEL_OPPONENTS = {0, 2, 4, 1, 3, 5, 6};
    int[] OPPONENT_START_LEVELS = {1, 2, 3, 3, 4, 6, 4};
    int[] OPPONENT_LEVEL_COUNTS = {2, 2, 2, 2, 2, 3, 2};
    int[] OPPONENT_LEVELS = {
        0, 1, 0, 0, 0,
        1, 2, 1, 1, 1,
        2, 3, 2, 2, 2,
        3, 2, 3, 3, 3,
        4, 3, 4, 4, 4,
        2, 3, 4, 2, 2,
        4, 3, 4, 4, 4
    };
    int[] UNLOCK_ORDER = {0, 2, 4, 1, 3, 5, 6};

    // Resource ids. Pack "/2": small portraits and avatars per character, table PNGs and label
    // sheets per table and per level. Pack "/3": large portraits per character.
    int[] PORTRAIT_RESOURCES = {5, 6, 7, 8, 9, 10, 11};
    int[] AVATAR_RESOURCES = {14, 15, 16, 17, 18, 19, 20};
    int[] TABLE_IMAGE_RESOURCES = {22, 23, 24};
    int[] TABLE_LABEL_RESOURCES = {25, 26, 27};
    int[] LEVEL_TABLE_IMAGE_RESOURCES = {22, 22, 23, 23, 24, 24, 24};
    int[] LEVEL_LABEL_RESOURCES = {25, 25, 26, 26, 27, 27, 27};
    int[] CLUB_PORTRAIT_RESOURCES = {3, 4, 5, 6, 7, 8, 9};

    // Career levels 0..6: buy-in and table stake (also the money needed to retry a level),
    // small and big blind, venue (= table 0..2), venue names, level texts and level tips
    // (tips take the blinds as two arguments).
    int[] LEVEL_STAKES = {500, 750, 1000, 1500, 2000, 3000, 5000};
    int[] LEVEL_BLINDS = {
        5, 10,
        10, 20,
        15, 30,
        25, 50,
        40, 80,
        50, 100,
        100, 200
    };
    int[] levelVenues = {0, 0, 1, 1, 2, 2, 2};
    int[] venueNameIds = {279, 280, 281};
    int[] levelDescriptionIds = {441, 442, 443, 444, 445, 446, 447};
    int[] levelMessageIds = {448, 449, 450, 451, 452, 453, 454};
    // Win thresholds: a pot won up to stake / 10 is small, above stake / 2 big.
    int[] WIN_SIZE_DIVISORS = {10, 2, 1};

    // Unlocks: bank money at which the 7 characters and the 3 tables are offered.
    int[] CHARACTER_UNLOCK_THRESHOLDS = {1000, 1000, 1500, 1000, 3000, 1000, 5000};
    int[] TABLE_UNLOCK_THRESHOLDS = {500, 2500, 4000};

    // Layout of the five seats by screen position. Avatars are 24x32: left seats drawn from x,
    // right seats mirrored leftwards from x. ACTION_ANIM_X/Y anchor the avatar action animations.
    int[] SEAT_SPRITE_X = {1, 1, 129, 129, 72};
    int[] SEAT_SPRITE_Y = {80, 46, 46, 80, 104};
    int[] ACTION_ANIM_X = {1, 1, 129, 129};
    int[] ACTION_ANIM_Y = {80, 46, 46, 80};
    // "$amount" seat labels (left-aligned), chip pile markers, "$chips" texts (left-aligned for
    // 0-1, right-aligned for 2-3, centred for 4), dealer dot.
    int[] SEAT_LABEL_X = {27, 27, 76, 76, 72};
    int[] SEAT_LABEL_Y = {82, 48, 48, 82, 96};
    int[] STACK_MARKER_X = {27, 27, 95, 95, 46};
    int[] STACK_MARKER_Y = {91, 57, 57, 91, 101};
    int[] CHIP_TEXT_X = {37, 37, 93, 93, 56};
    int[] CHIP_TEXT_Y = {92, 58, 58, 92, 101};
    int[] DEALER_DOT_X = {27, 27, 101, 101, 36};
    int[] DEALER_DOT_Y = {104, 70, 70, 104, 112};
    // Shown hole cards of seats 0..3 (two 14x21 cards, the second 15 px right): card, suit
    // (card + 7, + 12) and rank (card + 7, + 2), and the label shown for a hidden hand.
    int[] CARD_X = {27, 27, 74, 74};
    int[] CARD_Y = {82, 48, 48, 82};
    int[] HOLE_SUIT_X = {34, 34, 81, 81};
    int[] HOLE_SUIT_Y = {94, 60, 60, 94};
    int[] HOLE_RANK_X = {34, 34, 81, 81};
    int[] HOLE_RANK_Y = {84, 50, 50, 84};
    int[] HIDDEN_LABEL_X = {29, 29, 76, 76};
    int[] HIDDEN_LABEL_Y = {88, 54, 54, 88};
    // Speech bubbles: bottom-right corner per position; colours by action (0 bet/raise, 1 fold,
    // 2 check/call); the "thinking" texts.
    int[] BUBBLE_X = {30, 40, 125, 125, 92};
    int[] BUBBLE_Y = {80, 46, 46, 80, 104};
    int[] BUBBLE_FILL_COLORS = {0x8C1A1A, 0x3C3C3C, 0x1A5A2A};
    int[] BUBBLE_EDGE_COLORS = {0xE05050, 0xA0A0A0, 0x50D070};
    int[] BUBBLE_TEXT_IDS = {350, 351, 352};
    // Portraits of the four opponents on the level intro screen.
    int[] LEVEL_PORTRAIT_X = {3, 35, 67, 99};
    int[] LEVEL_PORTRAIT_Y = {56, 56, 56, 56};

    // Board. Normal layout: cards at 46 + 15i, 23; board markers (table markers frames 8-12)
    // at x, y 90. Club layout: 23x17 cards at x, 94 (frames CLUB_BOARD_FRAMES in the best
    // hand, CLUB_BOARD_DIM_FRAMES not), suit at x, 103 and rank at x, 95. Card i shows once the
    // betting round exceeds BOARD_REVEAL_ROUNDS[i].
    int[] BOARD_MARKER_X = {46, 56, 66, 76, 86};
    int[] BOARD_ORDER = {0, 1, 2, 3, 4};
    int[] BOARD_REVEAL_ROUNDS = {1, 1, 1, 2, 3};
    int[] CLUB_BOARD_X = {2, 25, 48, 71, 94};
    int[] CLUB_BOARD_SUIT_X = {10, 33, 56, 79, 102};
    int[] CLUB_BOARD_RANK_X = {10, 33, 56, 79, 102};
    int[] CLUB_BOARD_FRAMES = {0, 1, 2, 3, 4};
    int[] CLUB_BOARD_DIM_FRAMES = {5, 6, 7, 8, 9};

    // Action tab menu at the top left: three 31x14 tabs at x 2 (HUD frames TAB_ICONS), text
    // y per tab, +/- icon y, highlight colours per tab (animStep 0..5).
    int[] TAB_Y = {0, 14, 28};
    int[] TAB_ICONS = {2, 3, 4};
    int TAB_TEXT_Y_FIRST = 3;
    int TAB_TEXT_Y_SECOND = 17;
    int TAB_TEXT_Y_THIRD = 31;
    int MENU_ICON_Y_FIRST = 3;
    int MENU_ICON_Y_SECOND = 31;
    int[] TAB_COLORS_FIRST = {0x103010, 0x185018, 0x207020, 0x289028, 0x30B030, 0x38D038};
    int[] TAB_COLORS_SECOND = {0x101840, 0x182860, 0x203880, 0x2848A0, 0x3058C0, 0x3868E0};
    int[] TAB_COLORS_THIRD = {0x401010, 0x601818, 0x802020, 0xA02828, 0xC03030, 0xE03838};

    // Hand texts: betting round banners (rounds 1..4), showdown banners (the same four, then
    // the human's win), hand class names 1..9 ("You have ..."), the "Skipping" message.
    int[] ROUND_BANNER_IDS = {378, 379, 380, 381};
    int[] RESULT_TEXT_IDS = {378, 379, 380, 381, 382};
    int[] HAND_CLASS_NAME_IDS = {354, 355, 356, 357, 358, 359, 360, 361, 362};
    int[] CYCLE_TEXT_IDS = {31, 32, 33, 34};
    // Starting hands with a nickname: hole ranks in deal order (0 = 2 .. 12 = Ace; rows 10 and
    // 11 only offsuit) and their names.
    int[] STARTING_HAND_RANKS = {
        12, 12,
        11, 11,
        10, 10,
        9, 9,
        6, 6,
        0, 0,
        12, 11,
        11, 12,
        11, 10,
        10, 11,
        5, 0,
        0, 5
    };
    int[] STARTING_HAND_NAME_IDS = {396, 397, 398, 399, 400, 401, 402, 403, 404, 405, 406, 407};

    // Hand rankings chart: 12 rows of a name and five cards, suit frame (0, 1 red) and rank
    // index (0 = 2 .. 12 = Ace; 0x80 dims a card that is not part of the hand).
    int[] CHART_ROW_NAME_IDS = {455, 456, 457, 458, 459, 460, 461, 462, 463, 464, 465, 466};
    int[][] CHART_SUITS = {
        {3, 3, 3, 3, 3},
        {0, 0, 0, 0, 0},
        {3, 0, 1, 2, 0},
        {2, 1, 3, 0, 2},
        {1, 1, 1, 1, 1},
        {2, 1, 3, 0, 2},
        {3, 0, 2, 1, 3},
        {3, 0, 1, 2, 3},
        {0, 2, 3, 1, 0},
        {3, 1, 0, 2, 3},
        {0, 2, 1, 3, 2},
        {2, 0, 1, 3, 0}
    };
    int[][] CHART_RANKS = {
        {12, 11, 10, 9, 8},
        {7, 6, 5, 4, 3},
        {10, 10, 10, 10, 0x83},
        {11, 11, 11, 5, 5},
        {12, 9, 6, 4, 1},
        {8, 7, 6, 5, 4},
        {3, 2, 1, 0, 12},
        {5, 5, 5, 0x8B, 0x80},
        {9, 9, 2, 2, 0x8C},
        {8, 8, 0x8B, 0x84, 0x81},
        {12, 12, 11, 0x87, 0x82},
        {12, 0x8A, 0x87, 0x83, 0x80}
    };
    // Statistics pages: two pages of seven row labels (-1 leaves a row out), stripe colours.
    int[] STATS_ROW_LABELS = {
        220, 221, 222, 223, 230, 225, 226,
        227, 228, 229, 231, 232, 233, 234
    };
    int[] STATS_STRIPE_COLORS = {0x404040, 0x282828};

    // Computer talk. Label tables: the action word in the bubble; remark tables: the intro
    // figure's remark (three placeholders, all the speaker's name). Picked by situation (allIn:
    // the call takes the whole stack, halfStack: half of it, suitedBoard: three suited board
    // cards, straightBoard: a straight draw, scaryBoard: a rank three times on the board) and
    // action (bet, check, check on the river, call, raise, and fold for any other).
    int[] allInCallLabels = {38, 39, 40, 41};
    int[] allInFoldLabels = {42, 43, 44, 45};
    int[] halfStackCallLabels = {46, 47, 48, 49};
    int[] halfStackRaiseLabels = {50, 51, 52, 53};
    int[] halfStackFoldLabels = {54, 55, 56, 57};
    int[] callLabels = {58, 59, 60, 61};
    int[] betLabels = {62, 63, 64, 65};
    int[] checkLabels = {66, 67, 68, 69};
    int[] raiseLabels = {70, 71, 73, 74};
    int[] foldLabels = {75, 77, 78, 79};
    int[] allInCallRemarks = {80, 81, 82, 83};
    int[] allInFoldRemarks = {84, 85, 86, 87};
    int[] halfStackCallRemarks = {89, 90, 91, 92};
    int[] halfStackRaiseRemarks = {93, 95, 96, 98};
    int[] halfStackFoldRemarks = {99, 100, 101, 102};
    int[] suitedBoardCallRemarks = {103, 104, 105, 106};
    int[] suitedBoardBetRemarks = {107, 108, 109, 110};
    int[] suitedBoardCheckRemarks = {111, 113, 114, 115};
    int[] suitedBoardRiverCheckRemarks = {116, 117, 118, 120};
    int[] suitedBoardRaiseRemarks = {121, 122, 123, 124};
    int[] suitedBoardFoldRemarks = {125, 126, 127, 128};
    int[] straightBoardCallRemarks = {129, 130, 131, 132};
    int[] straightBoardBetRemarks = {133, 134, 135, 136};
    int[] straightBoardCheckRemarks = {137, 138, 139, 140};
    int[] straightBoardRiverCheckRemarks = {141, 142, 143, 144};
    int[] straightBoardRaiseRemarks = {145, 146, 147, 148};
    int[] straightBoardFoldRemarks = {149, 150, 151, 152};
    int[] scaryBoardCallRemarks = {153, 154, 155, 156};
    int[] scaryBoardBetRemarks = {157, 158, 159, 160};
    int[] scaryBoardCheckRemarks = {161, 162, 163, 164};
    int[] scaryBoardRaiseRemarks = {165, 166, 167, 168};
    int[] scaryBoardFoldRemarks = {169, 170, 171, 172};
    // Club opponent portrait animations: remarks for a low and a high hand total, idle taunts.
    int[] LOW_EQUITY_REMARK_ANIMS = {3, 4, 5, 6, 7};
    int[] HIGH_EQUITY_REMARK_ANIMS = {8, 9, 10, 11, 12, 14, 15};
    int[] IDLE_REMARK_ANIMS = {14, 15};

    // Tutorial, stages 0..25 (texts 499 + stage): pot shown before the scripted bets, board
    // kind (0 nothing, 1 your cards only, 2/3/4 three/four/five board cards), board cards in your
    // best hand, their suits (0 hearts, 1 diamonds, 2 clubs, 3 spades) and ranks (0 = 2 ..
    // 12 = Ace), then the same for your two cards at x 49 and 62.
    int[] TUTORIAL_POTS = {
        0, 0, 0, 0, 0, 0, 10, 30, 30, 30, 30, 30, 30,
        30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 900, 900, 0
    };
    int[] TUTORIAL_BOARD_KINDS = {
        0, 0, 0, 4, 0, 0, 0, 0, 1, 1, 1, 1, 1,
        1, 2, 2, 2, 2, 2, 3, 4, 4, 4, 4, 4, 0
    };
    int[] TUTORIAL_BOARD_IN_HAND = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0,
        1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0,
        1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1,
        1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1,
        1, 1, 0, 0, 1, 0, 0, 0, 0, 0
    };
    int[] TUTORIAL_BOARD_SUITS = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        0, 2, 1, 3, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 3, 0, -1, -1,
        1, 3, 0, -1, -1, 1, 3, 0, -1, -1, 1, 3, 0, -1, -1,
        1, 3, 0, -1, -1, 1, 3, 0, 2, -1, 1, 3, 0, 2, 2,
        1, 3, 0, 2, 2, 1, 3, 0, 2, 2, 1, 3, 0, 2, 2,
        1, 3, 0, 2, 2, -1, -1, -1, -1, -1
    };
    int[] TUTORIAL_BOARD_RANKS = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        12, 5, 2, 9, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 11, 6, 2, -1, -1,
        11, 6, 2, -1, -1, 11, 6, 2, -1, -1, 11, 6, 2, -1, -1,
        11, 6, 2, -1, -1, 11, 6, 2, 0, -1, 11, 6, 2, 0, 12,
        11, 6, 2, 0, 12, 11, 6, 2, 0, 12, 11, 6, 2, 0, 12,
        11, 6, 2, 0, 12, -1, -1, -1, -1, -1
    };
    int[] TUTORIAL_HOLE_IN_HAND = {
        0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 0, 0
    };
    int[] TUTORIAL_HOLE_SUITS = {
        -1, -1, -1, -1, -1, -1, 3, 1, -1, -1, -1, -1, -1, -1, -1, -1,
        3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2,
        3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2,
        3, 2, -1, -1
    };
    int[] TUTORIAL_HOLE_RANKS = {
        -1, -1, -1, -1, -1, -1, 12, 11, -1, -1, -1, -1, -1, -1, -1, -1,
        11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
        11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11,
        11, 11, -1, -1
    };
    int[] HUMAN_CARD_SUIT_X = {49, 62};
    int[] HUMAN_CARD_RANK_X = {49, 62};
}
