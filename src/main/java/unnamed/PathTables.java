package unnamed;

public final class PathTables extends Placeholder {
    /**
     * The ship's x and y offset on the map, one pair per animation frame.
     */
    public static final int[][] SHIP_OFFSETS = {{0, 0}, {0, 1}, {-1, 0}, {-1, -1}, {0, -2}};

    /**
     * Screen coordinates given as x and y pairs, in path order.
     */
    public static final int[][] PATH_POINTS = {
            {169, 88}, {176, 91}, {172, 97}, {159, 101}, {144, 104}, {128, 104}, {112, 104}, {96, 103}, {83, 101}, {70, 98}, {57, 95}, {46, 92}, {37, 87}, {27, 82}, {17, 75},
            {57, 57}, {64, 59}, {71, 62}, {80, 65}, {88, 66}, {96, 68}, {104, 68}, {113, 67}, {122, 65}, {129, 62}, {135, 58}, {137, 52}, {133, 47}, {127, 44}, {120, 41}, {119, 35}, {126, 31},
            {134, 28}, {142, 27}, {150, 26}, {159, 25}, {168, 26}, {177, 27}, {187, 31}, {195, 34}, {202, 39}, {206, 47}, {204, 55}, {197, 59}, {189, 62}, {175, 64}, {169, 67}, {166, 71}, {169, 76},
            {174, 79}, {179, 82}, {185, 85}, {192, 86}, {199, 87}, {206, 89}, {214, 89}, {221, 90}, {228, 90}, {235, 90}, {242, 89}, {262, 84}, {268, 85}, {274, 87}, {277, 92}, {277, 99}, {271, 106},
            {263, 110}, {252, 111}, {241, 109}, {230, 106}, {219, 103}, {206, 101}, {195, 101}, {183, 103}, {171, 107}
    };

    /**
     * Pixels taken off the image height for the hit box of each power-up capsule; OBSTACLE_TRIMS
     * does the same for the obstacle capsules.
     */
    public static final int[] POWER_UP_TRIMS = {1, 1, 1, 1, 1, 1, 1, 2};

    public static final int[] OBSTACLE_TRIMS = {1, 1, 1, 2, 0, 1, 1};
}
