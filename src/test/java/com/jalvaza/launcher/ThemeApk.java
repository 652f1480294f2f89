/*
 * Builds a throwaway Android project in a temporary directory, packages it into the given APK with
 * aapt, and then deletes the directory. build writes four kinds of file: a manifest whose one
 * activity filters the theme action, a values file with app_name plus any colour entries, a solid
 * PNG for each sized drawable, and any layouts. It then runs aapt against the system framework
 * resources, and a non-zero exit becomes an IOException.
 */
package com.jalvaza.launcher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Builds a small theme APK with Debian's aapt, as the store delivers them: an activity for
 * com.jalvaza.launcher.ACTION_THEME, the theme's name, and solid-colour drawables by name.
 */
public final class ThemeApk {
    private ThemeApk() {}

    /** drawables: name, colour (0xAARRGGBB), width, height, name, colour, ...; a width of 0 makes a colour
     *  value; a layout: name, its XML. */
    public static File build(File apk, String pkg, String name, Object... drawables) throws Exception {
        File dir = Files.createTempDirectory("theme").toFile();
        File res = new File(dir, "res");
        new File(res, "values").mkdirs();
        new File(res, "drawable").mkdirs();
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\"><application><activity android:name=\".Apply\"><intent-filter>"
                + "<action android:name=\"com.jalvaza.launcher.ACTION_THEME\"/>"
                + "<category android:name=\"android.intent.category.DEFAULT\"/>"
                + "</intent-filter></activity></application></manifest>");
        StringBuilder values = new StringBuilder("<resources><string name=\"app_name\">" + name + "</string>");
        // The step depends on the group's kind: two entries for a layout, four otherwise. A colour
        // value with width 0 therefore still needs a height entry, which is ignored. Example:
        // ("bg", 0xff0000ff, 8, 8, "main", "<FrameLayout/>") handles bg at i = 0, steps to 4,
        // writes the layout, steps to 6 and ends.
        for (int i = 0; i < drawables.length; i += drawables[i + 1] instanceof String ? 2 : 4) {
            if (drawables[i + 1] instanceof String) {
                new File(res, "layout").mkdirs();
                write(new File(res, "layout/" + drawables[i] + ".xml"), (String) drawables[i + 1]);
                continue;
            }
            if ((Integer) drawables[i + 2] == 0) {
                // For an Integer, %08x prints the two's-complement bits, so a negative ARGB such
                // as 0xff00ff00 becomes #ff00ff00, with alpha first.
                values.append(String.format("<color name=\"%s\">#%08x</color>", drawables[i], drawables[i + 1]));
                continue;
            }
            BufferedImage image = new BufferedImage((Integer) drawables[i + 2], (Integer) drawables[i + 3],
                    BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, (Integer) drawables[i + 1]);
            }
            ImageIO.write(image, "png", new File(res, "drawable/" + drawables[i] + ".png"));
        }
        write(new File(res, "values/strings.xml"), values + "</resources>");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                "-S", res.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        int exit = aapt.waitFor();
        // The temporary tree is deleted before the exit code is checked, so it is also removed
        // when aapt fails. Reverse path order visits children before their parent, so each
        // directory is already empty when it is deleted.
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        if (exit != 0) throw new IOException("aapt failed");
        return apk;
    }

    private static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
