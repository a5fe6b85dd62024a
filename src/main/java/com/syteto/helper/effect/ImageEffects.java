/*
 * Pixel filters working on packed ARGB ints. Most effects go through map: it reads every pixel
 * into an array, runs a PixelOp on the unpacked channels and writes a fresh ARGB_8888 bitmap, with
 * clamp keeping each channel in 0..255. blur scales the image first and then runs two separable
 * box passes. Emboss convolves a 3x3 kernel and repeats edge pixels at the borders.
 */
package com.syteto.helper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel effects for the PIP photo; each returns a new bitmap and leaves the source untouched.
 */
public class ImageEffects {

    /**
     * Scales the bitmap by scale, then box-blurs it over radius pixels (rows, then columns).
     */
    public static Bitmap blur(Bitmap src, float scale, int radius) {
        // Scaling down first makes the blur cheaper and, relative to the picture, wider. With
        // scale 0.25 a 400x300 picture becomes 100x75, and Math.max keeps at least 1x1.
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        // The copy yields a mutable ARGB_8888 bitmap, which setPixels needs; the scaled bitmap may
        // keep the source's config.
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass treats the array as h rows of w pixels, one apart. The second pass swaps
        // the roles, treating it as w columns of h pixels, w apart, and writes the result back
        // into pix.
        boxPass(pix, tmp, w, h, radius, 1, w);
        boxPass(tmp, pix, h, w, radius, w, 1);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each of `lines` lines of `len` pixels over a window of 2 * r + 1, clamped at the ends.
     * step moves along a line, lineStep from one line to the next.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        // With r = 2 the window is 5 pixels, so each output channel is the sum of 5 values divided
        // by 5, truncated.
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, rs = 0, g = 0, b = 0;
            // Primes the running sums with the window around index 0. Indexes below 0 repeat the
            // first pixel, so with r = 2 that pixel counts three times.
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.min(len - 1, Math.max(0, i)) * step];
                a += p >>> 24; rs += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((rs / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step: it adds the pixel entering at i + r + 1 and drops
                // the one leaving at i - r, both clamped to the line. Each line therefore costs
                // O(len) whatever r is.
                int p1 = in[base + Math.min(len - 1, i + r + 1) * step];
                int p0 = in[base + Math.max(0, i - r) * step];
                a += (p1 >>> 24) - (p0 >>> 24);
                rs += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }

    private interface PixelOp {
        int apply(int a, int r, int g, int b);
    }

    private static Bitmap map(Bitmap src, PixelOp op) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pix = new int[w * h];
        src.getPixels(pix, 0, w, 0, 0, w, h);
        for (int i = 0; i < pix.length; i++) {
            int p = pix[i];
            pix[i] = op.apply(p >>> 24, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    public static Bitmap toGrayscale(Bitmap src) {
        return map(src, (a, r, g, b) -> {
            // Rec. 601 luma weights.
            int y = clamp(0.299 * r + 0.587 * g + 0.114 * b);
            return Color.argb(a, y, y, y);
        });
    }

    /**
     * Grey, then each channel raised by depth times its factor (sepia-like tones).
     */
    public static Bitmap applyTone(Bitmap src, int depth, double red, double green, double blue) {
        return map(src, (a, r, g, b) -> {
            double y = 0.3 * r + 0.59 * g + 0.11 * b;
            return Color.argb(a, clamp(y + depth * red), clamp(y + depth * green), clamp(y + depth * blue));
        });
    }

    /**
     * value in percent; 0 leaves the picture as it is.
     */
    public static Bitmap applyContrast(Bitmap src, double value) {
        // c is the squared scale around mid grey. With value 50, c is 2.25, so a channel of 200
        // (0.784) becomes ((0.784 - 0.5) * 2.25 + 0.5) * 255 ≈ 290, which is clamped to 255.
        final double c = Math.pow((100 + value) / 100, 2);
        return map(src, (a, r, g, b) -> Color.argb(a,
                clamp(((r / 255.0 - 0.5) * c + 0.5) * 255), clamp(((g / 255.0 - 0.5) * c + 0.5) * 255),
                clamp(((b / 255.0 - 0.5) * c + 0.5) * 255)));
    }

    public static Bitmap applyBrightness(Bitmap src, int value) {
        return map(src, (a, r, g, b) -> Color.argb(a, clamp(r + value), clamp(g + value), clamp(b + value)));
    }

    /**
     * Keeps only the colour bits that the shade has (the pixel ANDed with it).
     */
    public static Bitmap applyColorShade(Bitmap src, int shade) {
        return map(src, (a, r, g, b) -> Color.argb(a, r & Color.red(shade), g & Color.green(shade), b & Color.blue(shade)));
    }

    public static Bitmap invertColors(Bitmap src) {
        return map(src, (a, r, g, b) -> Color.argb(a, 255 - r, 255 - g, 255 - b));
    }

    /**
     * Gamma correction per channel; values above 1 brighten.
     */
    public static Bitmap applyGamma(Bitmap src, double red, double green, double blue) {
        final int[][] table = new int[3][256];
        double[] gamma = {red, green, blue};
        // The table is built once per call, so each pixel costs three array reads. The added 0.5
        // rounds, because clamp truncates. Gamma 2 maps 64 to 255 * (64/255)^0.5 + 0.5 ≈ 128.
        for (int c = 0; c < 3; c++)
            for (int i = 0; i < 256; i++)
                table[c][i] = clamp(255 * Math.pow(i / 255.0, 1 / gamma[c]) + 0.5);
        return map(src, (a, r, g, b) -> Color.argb(a, table[0][r], table[1][g], table[2][b]));
    }

    /**
     * 3x3 emboss kernel around a mid grey.
     */
    public static Bitmap applyEmboss(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pix = new int[w * h];
        src.getPixels(pix, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int[][] k = {{-2, -1, 0}, {-1, 0, 1}, {0, 1, 2}};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int j = -1; j <= 1; j++) {
                    for (int i = -1; i <= 1; i++) {
                        // Neighbour coordinates are clamped, so border pixels reuse the edge row
                        // or column instead of reading outside the array.
                        int p = pix[Math.min(h - 1, Math.max(0, y + j)) * w + Math.min(w - 1, Math.max(0, x + i))];
                        int f = k[j + 1][i + 1];
                        r += f * ((p >> 16) & 0xff);
                        g += f * ((p >> 8) & 0xff);
                        b += f * (p & 0xff);
                    }
                }
                // The kernel sums to 0, so a flat area gives 0 and comes out as grey 127. The
                // centre pixel's alpha is kept.
                out[y * w + x] = Color.argb(pix[y * w + x] >>> 24, clamp(r + 127), clamp(g + 127), clamp(b + 127));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
