/*
 * Stores a 2D affine matrix (m00, m01, tx over m10, m11, ty) and maps arrays of float points
 * through it. Each setter replaces the whole matrix rather than combining with it, and records in
 * type which terms matter: bit 1 a translation, bit 2 a diagonal scale, bit 4 a signed axis swap,
 * and 6 a general rotation. transform switches on type to a loop that skips the zero terms, so
 * type must match the fields. A new instance is the identity with type 0.
 */
package app.core2;

public class Transform2D {
    private static final int[] STATE_TABLE = {4, 5, 4, 5, 2, 3, 6, 7};
    float m10, m01, tx, ty;
    int type;
    int flags;
    float m11 = 1.0F;
    float m00 = 1.0F;

    private void throwInvalidState() {
        throw new Error("missing case in transform state switch");
    }

    /**
     * The angle is in radians, and only exact float results pick a special case. A sine of ±1
     * gives type 4 with the cosine forced to 0, a cosine of -1 gives a half turn stored as type 2
     * with the sine zeroed, and a cosine of 1 gives the identity. For π/2, m10 = 1 and m01 = -1,
     * so case 4 maps (1, 0) to (0, 1).
     */
    public void setRotation(float ang) {
        double rad = ang;
        float s = (float) Math.sin(rad);
        float c;

        if ((s == 1.0F) || (s == -1.0F)) {
            type = 4; // 1 << 2

            flags = 8;

            c = 0.0F;
        } else {
            c = (float) Math.cos(rad);

            if (c == -1.0F) {
                type = 2; // 1 << 1

                flags = 8;
                s = 0.0F;
            } else if (c != 1.0F) {
                type = 6; // 1 << 1 | 1 << 2

                flags = 16;
            } else {
                type = 0;
                flags = 0;

                s = 0.0F;
            }

        }

        this.m00 = c;
        this.m10 = s;
        this.m01 = -s;
        this.m11 = c;
        this.tx = 0.0F;
        this.ty = 0.0F;
    }

    /**
     * Rotates about the pivot (x, y) by adding the offset that keeps the pivot fixed. For a = π/2
     * and pivot (1, 1): s = 1 and t = 1, so tx = 2, ty = 0 and type becomes 5. Case 5 then maps
     * (1, 1) to (-1 + 2, 1 + 0) = (1, 1).
     */
    public void rotate(float a, float x, float y) {
        setRotation(a);
        float s = this.m10;
        float t = 1.0F - this.m00;
        this.tx = (x * t + y * s);
        this.ty = (y * t - x * s);

        if ((this.tx != 0.0F) || (this.ty != 0.0F)) {
            this.type |= 1;
            this.flags |= 1;
        }
    }

    public void setScale(float x, float y) {
        this.m00 = x;
        this.m10 = 0.0F;
        this.m01 = 0.0F;
        this.m11 = y;
        this.tx = 0.0F;
        this.ty = 0.0F;

        if ((x == 1.0F) && (y == 1.0F)) {
            this.type = 0;
            this.flags = 0;
        } else {
            this.type = 2; // 1 << 1
            this.flags = -1;
        }
    }

    public void setTranslation(float x, float y) {
        this.m00 = 1.0F;
        this.m10 = 0.0F;
        this.m01 = 0.0F;
        this.m11 = 1.0F;
        this.tx = x;
        this.ty = y;

        if ((x == 0.0F) && (y == 0.0F)) {
            this.type = 0;
            this.flags = 0;
        } else {
            this.type = 1;
            this.flags = 1;
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Compares the six matrix entries with float ==, ignoring type and flags, so NaN entries never
     * match. The constant hashCode keeps this consistent.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Transform2D)) {
            return false;
        }

        Transform2D t = (Transform2D) obj;

        return (this.m00 == t.m00) &&
                (this.m01 == t.m01) && (this.tx == t.tx) &&
                (this.m10 == t.m10) &&
                (this.m11 == t.m11) && (this.ty == t.ty);
    }

    /**
     * num_pts counts x, y pairs, so each array needs 2 * num_pts floats from its offset.
     */
    public void transform(float[] src, int src_off, float[] dst, int dst_off, int num_pts) {
        // Writing into the same array ahead of the source, within its range, would overwrite
        // points before they are read. The block is therefore copied to the destination first and
        // then transformed in place, which works because each point's two values are read before
        // either is written. For example, src_off 0, dst_off 2 and 3 points give q = 6, and since
        // 2 < 6, floats 0 to 5 move to 2 to 7.
        if ((dst == src) && (dst_off > src_off)) {
            int q = num_pts << 1;

            if (dst_off < src_off + q) {
                System.arraycopy(src, src_off, dst, dst_off, q);
                src_off = dst_off;
            }

        }

        float tx;
        float m00;
        float m11;
        float m10;
        float m01;
        float ty;
        float x;
        float y;
        switch (this.type) {
            case 0: // 0

                if ((src != dst) || (src_off != dst_off))
                    System.arraycopy(src, src_off, dst, dst_off, num_pts << 1);
                break;
            case 1: // 0000000001

                float x1 = this.tx;
                float y1 = this.ty;

                while (--num_pts >= 0) {
                    dst[(dst_off++)] = (src[(src_off++)] + x1);
                    dst[(dst_off++)] = (src[(src_off++)] + y1);
                }

                break;

            case 2: // 0000000010

                m00 = this.m00;
                m11 = this.m11;

                while (--num_pts >= 0) {
                    dst[(dst_off++)] = (src[(src_off++)] * m00);
                    dst[(dst_off++)] = (src[(src_off++)] * m11);
                }

                break;

            case 3: // 0000000011

                m00 = this.m00;
                tx = this.tx;
                m11 = this.m11;
                ty = this.ty;

                while (--num_pts >= 0) {
                    dst[(dst_off++)] = (src[(src_off++)] * m00 + tx);
                    dst[(dst_off++)] = (src[(src_off++)] * m11 + ty);
                }

                break;

            // The x output comes from the input y and the y output from the input x. x is saved
            // first because, in place, its slot is overwritten before it is used.
            case 4: // 0000000100

                m01 = this.m01;
                m10 = this.m10;

                while (--num_pts >= 0) {
                    x = src[(src_off++)];
                    dst[(dst_off++)] = (src[(src_off++)] * m01);
                    dst[(dst_off++)] = (x * m10);
                }

                break;

            case 5: // 0000000101
                m01 = this.m01;
                tx = this.tx;
                m10 = this.m10;
                ty = this.ty;

                while (--num_pts >= 0) {
                    x = src[(src_off++)];
                    dst[(dst_off++)] = (src[(src_off++)] * m01 + tx);
                    dst[(dst_off++)] = (x * m10 + ty);
                }

                break;

            case 6: // 0000000110

                m00 = this.m00;
                m01 = this.m01;
                m10 = this.m10;
                m11 = this.m11;

                while (--num_pts >= 0) {
                    x = src[(src_off++)];
                    y = src[(src_off++)];
                    dst[(dst_off++)] = (m00 * x + m01 * y);
                    dst[(dst_off++)] = (x * m10 + y * m11);
                }
                break;

            case 7: // 0000000111

                m00 = this.m00;
                m01 = this.m01;
                tx = this.tx;
                m10 = this.m10;
                m11 = this.m11;
                ty = this.ty;

                while (--num_pts >= 0) {
                    x = src[(src_off++)];
                    y = src[(src_off++)];
                    dst[(dst_off++)] = (m00 * x + m01 * y + tx);
                    dst[(dst_off++)] = (x * m10 + y * m11 + ty);
                }
                break;

            // Reached only if type holds a value outside 0 to 7.
            default:
                throwInvalidState();
                break;
        }
    }
}
