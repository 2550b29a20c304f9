#!/usr/bin/env bash
# Makes the sample sound files and the placeholder images (groups, sounds, scenes) of the stub server (stubs/data), already in
# the tree; run again only to change them. Needs sox (with its Ogg Vorbis format), zip, a JDK.
set -euo pipefail
cd "$(dirname "$0")"
sounds=storage.example/public/sounds
mkdir -p "$sounds" storage.example/public/images/sounds storage.example/public/images/scenes media.example/public/images/groups
tone() { # file, sox synth arguments: one second of tiny mono Ogg Vorbis
  sox -n -r 11025 -c 1 -C -1 "$1" synth 1.0 "${@:2}" vol 0.3 fade 0.05 1.0 0.05
}
tone $sounds/rain.ogg pinknoise
tone $sounds/waves.ogg brownnoise tremolo 0.5 80
tone $sounds/stream.ogg whitenoise lowpass 2000
tone $sounds/thunder.ogg brownnoise lowpass 300
tone $sounds/wind.ogg pinknoise bandpass 500 200
tone $sounds/birds.ogg sine 2000-3000
tone $sounds/fire.ogg whitenoise vol 0.5 highpass 3000
tone $sounds/cafe.ogg pinknoise bandpass 1000 500
tone $sounds/train.ogg square 60
tone $sounds/seagulls.ogg sine 1500-900
tmp=$(mktemp -d)
tone "$tmp/0_forest.ogg" sine 440
tone "$tmp/1_forest.ogg" sine 660
tone "$tmp/2_forest.ogg" pinknoise
rm -f $sounds/forest.zip && (cd "$tmp" && zip -q -X forest.zip 0_forest.ogg 1_forest.ogg 2_forest.ogg) && mv "$tmp/forest.zip" $sounds/
# plain placeholder images, one colour each (the JDK's ImageIO writes them)
cat > "$tmp.java" <<'JAVA'
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
public class Images {
    public static void main(String[] args) throws Exception {
        String[][] groups = {{"nature", "4caf50"}, {"water", "2196f3"}, {"city", "9e9e9e"}, {"custom", "ff9800"}};
        for (String[] group : groups) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, Integer.parseInt(group[1], 16));
            ImageIO.write(image, "png", new File("media.example/public/images/groups/" + group[0] + ".png"));
            if (!group[0].equals("custom")) ImageIO.write(image, "jpg", new File("media.example/public/images/groups/" + group[0] + ".jpg"));
        }
        for (String scene : new String[] {"rainy-night", "beach", "campfire", "harbour-evening", "storm"}) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0x37474f);
            ImageIO.write(image, "jpg", new File("storage.example/public/images/scenes/" + scene + ".jpg"));
        }
    }
}
JAVA
java "$tmp.java" && rm -f "$tmp.java"
for name in rain waves stream thunder wind birds fire cafe train forest seagulls; do
  echo '<svg xmlns="http://www.w3.org/2000/svg" width="24" height="24" viewBox="0 0 24 24"><circle cx="12" cy="12" r="10" fill="#ffffff"/></svg>' \
    > storage.example/public/images/sounds/$name.svg
done
rm -rf "$tmp"
