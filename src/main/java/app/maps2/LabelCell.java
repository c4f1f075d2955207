/*
 * Computes draw positions for up to four parts of one map label, grouped by their anchor role.
 * arrange first picks one cell per role from the array. It then chooses a layout from the
 * placement mode (0, 3, 5 or 6) and from whether the outer area is wider than tall. It writes only
 * xPosition and yPosition of the picked cells, sizing everything from each cell's width and
 * height. x, y, column and row are not read by arrange and appear only in toString.
 */
package app.maps2;

import javax.microedition.lcdui.Image;

/**
 * One part of a label as it appears on a map (text or icon, in a certain size).
 * The position to draw it at is set by {@link #arrange(LabelCell[], int, int, int, int, boolean)}.
 */
public class LabelCell {

    /**
     * The image that holds the labels image data
     */
    public Image image;

    /**
     * The x-coordinate
     */
    public int x;

    /**
     * The y-coordinate
     */
    public int y;

    /**
     * The width
     */
    public int width;

    /**
     * The height
     */
    public int height;

    /**
     * The role of this part within the label (0 to 3)
     */
    public int anchor;

    /**
     * The column index
     */
    public int column;

    /**
     * The row index
     */
    public int row;

    /**
     * The x position to actually draw the label
     */
    public int xPosition;

    /**
     * The y position to actually draw the label
     */
    public int yPosition;

    /**
     * Sets the draw positions of the parts of a label.
     *
     * @param labels       the label parts to arrange
     * @param outerWidth   compared with outerHeight to choose the layout direction
     * @param outerHeight  compared with outerWidth to choose the layout direction
     * @param layerSize    the offset applied to the positions
     * @param anchor       the placement mode
     * @param stickToEdges selects how the offset is applied
     */
    public static void arrange(LabelCell[] labels, int outerWidth, int outerHeight, int layerSize, int anchor, boolean stickToEdges) {

        // sort the parts by their role: 0 main, 1 right, 2 top, 3 corner
        LabelCell main = null, top = null, right = null, corner = null;
        // Null entries are skipped and anchors outside 0 to 3 are ignored. If two cells share a
        // role, the later one in the array wins. Every placement mode reads main, so the array
        // must contain an anchor-0 cell or a NullPointerException follows.
        for (int i = 0; i < labels.length; i++) {
            LabelCell cell = labels[i];
            if (cell == null) continue;
            switch (cell.anchor) {
                case 0:
                    main = cell;
                    break;
                case 1:
                    right = cell;
                    break;
                case 2:
                    top = cell;
                    break;
                case 3:
                    corner = cell;
                    break;
            }
        }

        // Equal width and height count as portrait. A placement mode other than 0, 3, 5 or 6
        // leaves every position unchanged.
        boolean isLandscape = outerWidth > outerHeight;
        switch (anchor) {
            // Mode 3 puts main at the far right and bottom of the outer area, right and corner at
            // x 0, and top and corner at y 0. Example, landscape 200 by 100 with main 50 by 20,
            // layerSize 4 and stickToEdges: gap is 4, so main lands at (150, 84) and top at (150,
            // -4).
            case 3: {
                int gap = 0;
                if (stickToEdges) {
                    gap = layerSize;
                }
                // The gap shifts y in landscape and x in portrait; a portrait 100 by 200 area with
                // the same main cell gives main (54, 180).
                if (isLandscape) {
                    main.xPosition = outerWidth - main.width;
                    main.yPosition = outerHeight - (main.height - gap);
                } else {
                    main.xPosition = outerWidth - (main.width - gap);
                    main.yPosition = outerHeight - main.height;
                }
                if (right != null) {
                    if (isLandscape) {
                        right.xPosition = 0;
                        // right takes its y from main's height, not from its own.
                        right.yPosition = outerHeight - (main.height - gap);
                    } else {
                        right.xPosition = -gap;
                        right.yPosition = outerHeight - (main.height);
                    }
                }
                if (top != null) {
                    if (isLandscape) {
                        top.xPosition = outerWidth - main.width;
                        top.yPosition = -gap;
                    } else {
                        top.xPosition = outerWidth - (main.width - gap);
                        top.yPosition = 0;
                    }
                }
                if (corner != null) {
                    if (isLandscape) {
                        corner.xPosition = 0;
                        corner.yPosition = -gap;
                    } else {
                        corner.xPosition = -gap;
                        corner.yPosition = 0;
                    }
                }
                break;
            }
            // Mode 6 stacks from the top-left. wi is layerSize only when not sticking to edges,
            // while the -layerSize terms apply either way. Example, landscape with right.width 30
            // and layerSize 4: without sticking, main is at (4, 26) and right at (4, -4); with
            // sticking, main moves to (0, 26).
            case 6: {
                // the positive offsets are dropped when sticking to the edges, the negative ones stay
                int wi = 0;
                if (!stickToEdges) {
                    wi = layerSize;
                }
                // When a right cell exists, main and top are placed past its width and corner past
                // its height. Otherwise main starts at the edge and corner keeps its old position.
                if (right != null) {
                    if (isLandscape) {
                        main.xPosition = wi;
                        main.yPosition = right.width - layerSize;
                        right.xPosition = wi;
                        right.yPosition = -layerSize;
                    } else {
                        main.xPosition = -layerSize;
                        main.yPosition = right.width + wi;
                        right.xPosition = -layerSize;
                        right.yPosition = wi;
                    }
                    if (corner != null) {
                        if (isLandscape) {
                            corner.xPosition = right.height + wi;
                            corner.yPosition = -layerSize;
                        } else {
                            corner.xPosition = right.height - layerSize;
                            corner.yPosition = wi;
                        }
                    }
                    // top is offset by main's height, so in landscape with main.height 20 and wi 4
                    // it lands at x 24.
                    if (top != null) {
                        if (isLandscape) {
                            top.xPosition = main.height + wi;
                            top.yPosition = right.width - layerSize;
                        } else {
                            top.xPosition = main.height - layerSize;
                            top.yPosition = right.width + wi;
                        }
                    }
                } else {
                    if (isLandscape) {
                        main.xPosition = wi;
                        main.yPosition = -layerSize;
                    } else {
                        main.xPosition = -layerSize;
                        main.yPosition = wi;
                    }
                    if (top != null) {
                        if (isLandscape) {
                            top.xPosition = main.height + wi;
                            top.yPosition = -layerSize;
                        } else {
                            top.xPosition = main.height - layerSize;
                            top.yPosition = wi;
                        }
                    }
                }
                break;
            }
            // Mode 5 mirrors mode 6 with top as the leading part: main is pushed past top's
            // height, and right and corner past top's width, using the same wi rule for sticking.
            case 5: {
                // the positive offsets are dropped when sticking to the edges, the negative ones stay
                int wi = 0;
                if (!stickToEdges) {
                    wi = layerSize;
                }
                if (top != null) {
                    if (isLandscape) {
                        main.xPosition = top.height + wi;
                        main.yPosition = -layerSize;
                        top.xPosition = wi;
                        top.yPosition = -layerSize;
                    } else {
                        main.xPosition = top.height - layerSize;
                        main.yPosition = wi;
                        top.xPosition = -layerSize;
                        top.yPosition = wi;
                    }
                    // right copies main.xPosition, so main must be placed before this block.
                    if (right != null) {
                        if (isLandscape) {
                            right.xPosition = main.xPosition;
                            right.yPosition = top.width - layerSize;
                        } else {
                            right.xPosition = main.xPosition;
                            right.yPosition = top.width + wi;
                        }
                    }
                    if (corner != null) {
                        if (isLandscape) {
                            corner.xPosition = wi;
                            corner.yPosition = top.width - layerSize;
                        } else {
                            corner.xPosition = -layerSize;
                            corner.yPosition = top.width + wi;
                        }
                    }
                } else {
                    // Without a top cell, corner keeps its old position and right is offset by
                    // main's width instead.
                    if (isLandscape) {
                        main.xPosition = wi;
                        main.yPosition = -layerSize;
                        if (right != null) {
                            right.xPosition = wi;
                            right.yPosition = main.width - layerSize;
                        }
                    } else {
                        main.xPosition = -layerSize;
                        main.yPosition = wi;
                        if (right != null) {
                            right.xPosition = -layerSize;
                            right.yPosition = main.width + wi;
                        }
                    }
                }
                break;
            }
            // Mode 0 lays the parts out as a 2 by 2 grid from the origin: right offset by main's
            // width, top by main's height, and corner by both. Unlike modes 5 and 6, wi is
            // layerSize only when sticking to edges, and it shifts y in landscape and x in
            // portrait. Example, landscape, main 50 by 20, layerSize 4, sticking: main (0, -4),
            // right (50, -4), top (0, 16), corner (50, 16).
            case 0: {
                int wi = 0;
                if (stickToEdges) {
                    wi = layerSize;
                }
                if (isLandscape) {
                    main.xPosition = 0;
                    main.yPosition = -wi;
                    if (right != null) {
                        right.xPosition = main.width;
                        right.yPosition = -wi;
                    }
                    if (top != null) {
                        top.xPosition = 0;
                        top.yPosition = main.height - (wi);
                    }
                    if (corner != null) {
                        corner.xPosition = main.width;
                        corner.yPosition = main.height - (wi);
                    }
                } else {
                    main.xPosition = -wi;
                    main.yPosition = 0;
                    if (right != null) {
                        right.xPosition = main.width - wi;
                        right.yPosition = 0;
                    }
                    if (top != null) {
                        top.xPosition = -wi;
                        top.yPosition = main.height;
                    }
                    if (corner != null) {
                        corner.xPosition = main.width - wi;
                        corner.yPosition = main.height;
                    }
                }
            }
        }
    }

    /**
     * The text leaves out anchor.
     */
    @Override
    public String toString() {
        return "Image:" + image + " X:" + x + " Y:" + y + " Width:" + width + " Height:" + height + " XPosition:" + xPosition + " YPosition:" + yPosition + " Col:" + column + " Row:" + row;
    }
}
