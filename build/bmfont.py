#!/usr/bin/env python3
"""Converts a TrueType font into the BMFont XML description and page image that
app.loader.BitmapFontLoader reads. ImageMagick renders the glyphs and reports their metrics
(-debug annotate); no glyph is drawn by hand.

usage: bmfont.py FONT.ttf FACE SIZE OUT.xml OUT_PAGE.png
"""
import math
import re
import subprocess
import sys

font, face, size, out_xml, out_png = sys.argv[1], sys.argv[2], int(sys.argv[3]), sys.argv[4], sys.argv[5]
CHARS = list(range(32, 127)) + list(range(160, 256))
KERNED = [ord(c) for c in "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,"]
PAD, PAGE_W = 1, 512
METRICS = re.compile(r"Metrics: text: (.*); width: \S+; height: \S+; ascent: (\S+); descent: (\S+); "
                     r"max advance: \S+; bounds: (\S+),(\S+)  (\S+),(\S+); origin: (\S+),(\S+);")


def escape(text):
    text = text.replace("\\", "\\\\").replace("%", "%%")
    return "\\" + text if text.startswith("@") else text


def metrics(texts):
    """ImageMagick's type metrics for each text, in order: (ascent, descent, bounds, advance)."""
    args = ["convert", "xc:", "-font", font, "-pointsize", str(size), "-debug", "annotate"]
    for t in texts:
        args += ["-annotate", "0", escape(t)]
    log = subprocess.run(args + ["null:"], capture_output=True, text=True).stderr
    found = [m.groups() for m in METRICS.finditer(log)]
    assert len(found) == len(texts), (len(found), len(texts))
    return [(float(a), float(d), tuple(map(float, (x1, y1, x2, y2))), float(ox))
            for _, a, d, x1, y1, x2, y2, ox, _ in found]


# ImageMagick skips a lone space, so the space is measured as the gap it makes between two bars.
glyphs = metrics([chr(c) if c != 32 else "|" for c in CHARS] + ["| |", "||"])
space = glyphs.pop()[3], glyphs.pop()[3]
glyphs[0] = glyphs[0][:2] + ((0, 0, 0, 0), space[1] - space[0])
ascent, descent = glyphs[0][0], glyphs[0][1]
base, line_height = int(round(ascent)), int(round(ascent - descent))

# Place each glyph's box (plus padding) on the page, row by row.
chars, draws, x, y, row_h = [], [], 0, 0, 0
for code, (_, _, (x1, y1, x2, y2), advance) in zip(CHARS, glyphs):
    left, right = math.floor(x1), math.ceil(x2)
    bottom, top = math.floor(y1), math.ceil(y2)
    w, h = (right - left + 2 * PAD, top - bottom + 2 * PAD) if x2 > x1 and code not in (32, 160) else (0, 0)
    if x + w > PAGE_W:
        x, y, row_h = 0, y + row_h, 0
    if w:
        draws += ["-annotate", "+%d+%d" % (x + PAD - left, y + PAD + top), escape(chr(code))]
    chars.append((code, x, y, w, h, left - PAD, base - top - PAD, int(round(advance))))
    x, row_h = x + w, max(row_h, h)
page_h = 1 << math.ceil(math.log2(y + row_h))

pairs = [(a, b) for a in KERNED for b in KERNED]
advance = {code: g[3] for code, g in zip(CHARS, glyphs)}
kernings = []
for (a, b), m in zip(pairs, metrics([chr(a) + chr(b) for a, b in pairs])):
    amount = int(round(m[3] - advance[a] - advance[b]))
    if amount:
        kernings.append((a, b, amount))

subprocess.run(["convert", "-size", "%dx%d" % (PAGE_W, page_h), "xc:none", "-font", font,
                "-pointsize", str(size), "-fill", "white"] + draws + ["-define", "png:exclude-chunks=date,time", out_png], check=True)

page = out_png.replace("\\", "/").split("/")[-1]
with open(out_xml, "w") as f:
    f.write('<?xml version="1.0"?>\n<font>\n')
    f.write('  <info face="%s" size="%d" bold="0" italic="0" charset="" unicode="1" stretchH="100" '
            'smooth="1" aa="1" padding="%d,%d,%d,%d" spacing="0,0"/>\n' % (face, size, PAD, PAD, PAD, PAD))
    f.write('  <common lineHeight="%d" base="%d" scaleW="%d" scaleH="%d" pages="1" packed="0"/>\n'
            % (line_height, base, PAGE_W, page_h))
    f.write('  <pages>\n    <page id="0" file="%s"/>\n  </pages>\n' % page)
    f.write('  <chars count="%d">\n' % len(chars))
    for c in chars:
        f.write('    <char id="%d" x="%d" y="%d" width="%d" height="%d" xoffset="%d" yoffset="%d" '
                'xadvance="%d" page="0" chnl="15"/>\n' % c)
    f.write('  </chars>\n  <kernings count="%d">\n' % len(kernings))
    for k in kernings:
        f.write('    <kerning first="%d" second="%d" amount="%d"/>\n' % k)
    f.write('  </kernings>\n</font>\n')
