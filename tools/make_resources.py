#!/usr/bin/env python3
"""Writes the game's resources, reproducibly, with the Python standard library only:

  src/main/resources/data.mrg    palette source, PLTE chunks, font tables, players, strings,
                                 teams, animation frame data (tools/frames.py) and texts
  src/main/resources/images.mrg  pictures, font strips and the court (tools/frames.py)
  src/main/resources/anims.mrg   the sprite sheets (tools/frames.py)
  src/main/resources/1..3.mid, 1..3.ott, KeyControls_round.png
and the segment offsets in src/main/java/ImageOffsets.java and FrameOffsets.java.

Archive sizes and data.mrg's offsets are fixed by the code (ResourceLoader, SectionOffsets).
Every name below is invented. Run: python3 tools/make_resources.py
"""
import math
import os
import re
import struct
import sys
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(TOOLS)
RES = os.path.join(ROOT, 'src', 'main', 'resources')
JAVA = os.path.join(ROOT, 'src', 'main', 'java')
sys.path.insert(0, TOOLS)
sys.dont_write_bytecode = True  # no tools/__pycache__ in the tree
import frames  # noqa: E402  (sprite sheets, frame data and court: the match-world part)

# ---------------------------------------------------------------- PNG

SIG = b'\x89PNG\r\n\x1a\n'


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, pix, pal=None):
    """8-bit indexed PNG, index 0 transparent; with pal=None no PLTE (the game inserts one)."""
    raw = b''.join(b'\0' + bytes(pix[y * w:(y + 1) * w]) for y in range(h))
    out = SIG + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    if pal:
        out += chunk(b'PLTE', b''.join(bytes(c) for c in pal))
    return out + chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')


def pad_png(data, n):
    """Grows a PNG by n (>= 12) bytes with a private ancillary chunk before IEND."""
    assert data[-12:] == chunk(b'IEND', b'') and (n == 0 or n >= 12)
    return data if n == 0 else data[:-12] + chunk(b'paDd', bytes(n - 12)) + data[-12:]


# ---------------------------------------------------------------- pixel font
# One glyph per token "c=rows": rows top to bottom, '#' ink; rows 0-6 cap height, 2-6 x-height,
# 7-8 descenders. In the font cell (11 rows) the glyph starts at row 2, accents sit above it.
GLYPHS = r"""
!=#/#/#/#/#/./# "=#.#/#.# #=.#.#./.#.#./#####/.#.#./#####/.#.#./.#.#.
$=..#../.####/#.#../.###./..#.#/####./..#.. %=##..#/##..#/...#./..#../.#.../#..##/#..##
&=.##../#..#./#.#../.#.../#.#.#/#..#./.##.# '=#/# (=.#/#./#./#./#./#./.# )=#./.#/.#/.#/.#/.#/#.
*=...../..#../#.#.#/.###./#.#.#/..#.. +=...../..#../..#../#####/..#../..#..
,=../../../../../.#/.#/#. -=.../.../.../### .=././././././# /=..#/..#/.#./.#./.#./#../#..
0=.##./#..#/#..#/#..#/#..#/#..#/.##. 1=..#./.##./..#./..#./..#./..#./.###
2=.##./#..#/...#/..#./.#../#.../#### 3=###./...#/...#/.##./...#/...#/###.
4=..#./.##./#.#./#..#/####/...#/...# 5=####/#.../###./...#/...#/#..#/.##.
6=.##./#.../#.../###./#..#/#..#/.##. 7=####/...#/..#./..#./.#../.#../.#..
8=.##./#..#/#..#/.##./#..#/#..#/.##. 9=.##./#..#/#..#/.###/...#/...#/.##.
:=./././#/././# ;=../../../.#/../../.#/#. <=.../..#/.#./#../.#./..# ==..../..../####/..../####
>=.../#../.#./..#/.#./#.. ?=.##./#..#/...#/..#./.#../..../.#..
@=.###./#...#/#.###/#.#.#/#.###/#..../.###.
A=.###./#...#/#...#/#####/#...#/#...#/#...# B=####./#...#/#...#/####./#...#/#...#/####.
C=.###./#...#/#..../#..../#..../#...#/.###. D=####./#...#/#...#/#...#/#...#/#...#/####.
E=#####/#..../#..../####./#..../#..../##### F=#####/#..../#..../####./#..../#..../#....
G=.###./#...#/#..../#.###/#...#/#...#/.#### H=#...#/#...#/#...#/#####/#...#/#...#/#...#
I=###/.#./.#./.#./.#./.#./### J=.###/...#/...#/...#/...#/#..#/.##.
K=#...#/#..#./#.#../##.../#.#../#..#./#...# L=#..../#..../#..../#..../#..../#..../#####
M=#...#/##.##/#.#.#/#.#.#/#...#/#...#/#...# N=#...#/##..#/#.#.#/#..##/#...#/#...#/#...#
O=.###./#...#/#...#/#...#/#...#/#...#/.###. P=####./#...#/#...#/####./#..../#..../#....
Q=.###./#...#/#...#/#...#/#.#.#/#..#./.##.# R=####./#...#/#...#/####./#.#../#..#./#...#
S=.###./#...#/#..../.###./....#/#...#/.###. T=#####/..#../..#../..#../..#../..#../..#..
U=#...#/#...#/#...#/#...#/#...#/#...#/.###. V=#...#/#...#/#...#/#...#/#...#/.#.#./..#..
W=#...#/#...#/#...#/#.#.#/#.#.#/##.##/#...# X=#...#/#...#/.#.#./..#../.#.#./#...#/#...#
Y=#...#/#...#/.#.#./..#../..#../..#../..#.. Z=#####/....#/...#./..#../.#.../#..../#####
[=##/#./#./#./#./#./## \=#../#../.#./.#./.#./..#/..# ]=##/.#/.#/.#/.#/.#/## ^=.#./#.#
_=..../..../..../..../..../..../..../#### `=#./.#
a=..../..../.##./...#/.###/#..#/.### b=#.../#.../###./#..#/#..#/#..#/###.
c=.../.../.##/#../#../#../.## d=...#/...#/.###/#..#/#..#/#..#/.###
e=..../..../.##./#..#/####/#.../.### f=.##/#../###/#../#../#../#..
g=..../..../.###/#..#/#..#/#..#/.###/...#/.##. h=#.../#.../###./#..#/#..#/#..#/#..#
i=#/./#/#/#/#/# j=.#/../.#/.#/.#/.#/.#/.#/#. k=#.../#.../#..#/#.#./##../#.#./#..#
l=#./#./#./#./#./#./.# m=...../...../####./#.#.#/#.#.#/#.#.#/#.#.#
n=..../..../###./#..#/#..#/#..#/#..# o=..../..../.##./#..#/#..#/#..#/.##.
p=..../..../###./#..#/#..#/#..#/###./#.../#... q=..../..../.###/#..#/#..#/#..#/.###/...#/...#
r=.../.../#.#/##./#../#../#.. s=..../..../.###/#.../.##./...#/###. t=#../#../###/#../#../#../.##
u=..../..../#..#/#..#/#..#/#..#/.### v=...../...../#...#/#...#/.#.#./.#.#./..#..
w=...../...../#...#/#...#/#.#.#/#.#.#/.#.#. x=...../...../#...#/.#.#./..#../.#.#./#...#
y=..../..../#..#/#..#/#..#/#..#/.###/...#/.##. z=..../..../####/...#/.##./#.../####
{=.##/.#./.#./#../.#./.#./.## |=#/#/#/#/#/#/# }=##./.#./.#./..#/.#./.#./##.
~=...../...../.#.../#.#.#/...#.
"""
CELL = 11
SPACE_W = 3
EXTRA = '\u00a1\u00bf\u00c1\u00c4\u00c8\u00c9\u00d3\u00da\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ed\u00f3\u00f6\u00f9\u00fa\u00fc'
# BitmapFont.xPositions / advanceTable: [0] smallFont (strip 7), [1] messageFont (strip 8)
XPOS = [[420, 422, 427, 433, 439, 444, 449, 455, 461, 467, 472, 477, 482, 487, 492, 497, 502, 505, 510,
         515, 520, 525],
        [402, 403, 407, 413, 419, 425, 431, 437, 443, 448, 453, 458, 463, 468, 473, 478, 483, 485, 490,
         495, 500, 505]]
ADV = [[2, 5, 6, 6, 5, 5, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 5, 5],
       [1, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5, 5, 5]]


def load_font():
    font = {}
    for tok in GLYPHS.split():
        rows = tok[2:].split('/')
        w = len(rows[0])
        font[tok[0]] = ['.' * w] * 2 + rows + ['.' * w] * (CELL - 2 - len(rows))
    marks = {4: {'acute': ['..#.', '.#..'], 'grave': ['.#..', '..#.'], 'diaer': ['#..#'],
                 'circ': ['.##.', '#..#']},
             5: {'acute': ['...#.', '..#..'], 'grave': ['.#...', '..#..'], 'diaer': ['.#.#.']}}

    def mark(base, kind, cap):
        g = list(font[base])
        m = marks[len(g[0])][kind]
        top = 0 if cap else 3 - len(m)      # capitals: rows 0-1; small letters: ending at row 2
        for i, r in enumerate(m):
            g[top + i] = ''.join('#' if a == '#' or b == '#' else '.' for a, b in zip(g[top + i], r))
        return g
    font['\u00a1'] = ['.'] * 4 + font['!'][2:9][::-1]
    font['\u00bf'] = ['....'] * 4 + [r[::-1] for r in font['?'][2:9][::-1]]
    font['\u00df'] = ['....'] * 2 + '.##./#..#/#.#./#.#./#..#/#..#/#.#.'.split('/') + ['....'] * 2
    for ch, base, kind in (('\u00c1', 'A', 'acute'), ('\u00c4', 'A', 'diaer'), ('\u00c8', 'E', 'grave'),
                           ('\u00c9', 'E', 'acute'), ('\u00d3', 'O', 'acute'), ('\u00da', 'U', 'acute')):
        font[ch] = mark(base, kind, True)
    for ch, base, kind in (('\u00e0', 'a', 'grave'), ('\u00e1', 'a', 'acute'), ('\u00e4', 'a', 'diaer'),
                           ('\u00e8', 'e', 'grave'), ('\u00e9', 'e', 'acute'), ('\u00ea', 'e', 'circ'),
                           ('\u00f3', 'o', 'acute'), ('\u00f6', 'o', 'diaer'), ('\u00f9', 'u', 'grave'),
                           ('\u00fa', 'u', 'acute'), ('\u00fc', 'u', 'diaer')):
        font[ch] = mark(base, kind, False)
    font['\u00e7'] = font['c'][:9] + ['.#.', '#..']
    font['\u00ed'] = ['..', '.#', '#.', '..'] + ['#.'] * 5 + ['..'] * 2
    return font


FONT = load_font()
SMALL_I = ['...', '..#', '.#.', '...'] + ['.#.'] * 5 + ['...'] * 2   # smallFont's \u00ed: 3 px advance


def text_width(s, k=1):
    return sum((len(FONT[c][0]) if c in FONT else SPACE_W) + 1 for c in s) * k - k


# ---------------------------------------------------------------- drawing

class Pic:
    def __init__(self, w, h, c=0):
        self.w, self.h, self.p = w, h, bytearray([c] * (w * h))

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.p[y * self.w + x] = c

    def rect(self, x, y, w, h, c):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.put(i, j, c)

    def box(self, x, y, w, h, fill, edge):
        self.rect(x, y, w, h, edge)
        self.rect(x + 1, y + 1, w - 2, h - 2, fill)

    def disc(self, cx, cy, r, c):
        for j in range(int(cy - r) - 1, int(cy + r) + 2):
            for i in range(int(cx - r) - 1, int(cx + r) + 2):
                if (i - cx) ** 2 + (j - cy) ** 2 <= r * r + r * 0.8:
                    self.put(i, j, c)

    def line(self, x0, y0, x1, y1, c):
        n = int(max(abs(x1 - x0), abs(y1 - y0), 1))
        for s in range(n + 1):
            self.put(int(round(x0 + (x1 - x0) * s / n)), int(round(y0 + (y1 - y0) * s / n)), c)

    def glyph(self, x, y, g, c, k=1):
        for j, row in enumerate(g):
            for i, v in enumerate(row):
                if v == '#':
                    self.rect(x + i * k, y + j * k, k, k, c)

    def text(self, x, y, s, c, k=1):
        for ch in s:
            g = FONT.get(ch)
            if g is not None:
                self.glyph(x, y, g, c, k)
            x += ((len(g[0]) if g else SPACE_W) + 1) * k
        return x

    def ctext(self, y, s, c, k=1, x0=0, w=None):
        return self.text(x0 + ((w or self.w) - text_width(s, k)) // 2, y, s, c, k)

    def ball(self, cx, cy, r, body=5, seam=6):
        self.disc(cx, cy, r, body)
        self.line(cx - r + 1, cy, cx + r - 1, cy, seam)
        self.line(cx, cy - r + 1, cx, cy + r - 1, seam)

    def png(self, pal=None):
        return png(self.w, self.h, self.p, PAL if pal is None else pal)


# picture palette: index 0 transparent
PAL = [(0, 0, 0), (0, 0, 0), (255, 255, 255), (128, 128, 128), (64, 64, 64), (245, 130, 20), (150, 70, 10),
       (255, 210, 60), (30, 80, 220), (20, 40, 120), (210, 30, 30), (20, 150, 60), (190, 190, 190),
       (255, 240, 160), (120, 60, 20), (200, 150, 90)]
T, BK, WH, GR, DG, OR, DO, YE, BL, NV, RD, GN, LG, PY, BR, WD = range(16)


def font_strip(which):
    """smallFont (0, white) or messageFont (1, pale yellow): ASCII packed from x 0, extras at XPOS."""
    widths = [len(FONT[chr(c)][0]) for c in range(33, 127)]
    assert sum(widths) < (420, 402)[which]
    p = Pic(XPOS[which][-1] + ADV[which][-1], CELL)
    x = 0
    for c in range(33, 127):
        p.glyph(x, 0, FONT[chr(c)], 1)
        x += len(FONT[chr(c)][0])
    for i, ch in enumerate(EXTRA):
        g = SMALL_I if which == 0 and ch == '\u00ed' else FONT[ch]
        assert len(g[0]) <= ADV[which][i], ch
        p.glyph(XPOS[which][i], 0, g, 1)
    return p.png([(0, 0, 0), ((255, 255, 255), (255, 236, 150))[which]])


def font_table():
    """data.mrg seg 2: messageFont's block then smallFont's (same glyphs): height, 95, widths."""
    block = bytes([CELL, 95, SPACE_W]) + bytes(len(FONT[chr(c)][0]) for c in range(33, 127))
    return block + block


def keypad_picture(round_pad):
    p = Pic(160, 112)
    keys = {'1': BL, '2': BL, '3': BL, '4': BL, '5': OR, '6': BL, '7': BL, '8': BL, '9': BL,
            '*': GN, '0': RD, '#': YE}
    if round_pad:
        for i, k in enumerate('23698741'):
            a = math.pi / 2 - i * math.pi / 4
            x, y = 30 + int(round(24 * math.cos(a))), 40 - int(round(24 * math.sin(a)))
            p.disc(x, y, 7, keys[k])
            p.text(x - 1, y - 6, k, WH)
        p.disc(30, 40, 8, OR)
        p.text(29, 34, '5', WH)
        for i, k in enumerate('*0#'):
            p.box(4 + i * 19, 76, 16, 13, keys[k], LG)
            p.text(10 + i * 19, 76, k, BK)
    else:
        for i, k in enumerate('123456789*0#'):
            x, y = 4 + i % 3 * 19, 6 + i // 3 * 17
            p.box(x, y, 16, 14, keys[k], LG)
            p.text(x + 6, y + 1, k, WH if keys[k] in (BL, RD, GN) else BK)
    for i, (c, s) in enumerate(((BL, 'mover'), (OR, '5: tirar, robar'), (GN, '*: pasar'),
                                (RD, '0: defender'), (YE, '#: especial'))):
        p.rect(68, 9 + i * 14, 5, 5, c)
        p.text(77, 4 + i * 14, s, WH)
    p.ctext(88, 'Cerca del aro, 5: mate', PY)
    p.ctext(99, 'En defensa, *: cambiar', PY)
    return p.png()


def pictures():
    """images.mrg segments 1..20 (0 is the court)."""
    tiny = Pic(1, 1).png()
    seg = {}
    b = Pic(7, 7)
    b.ball(3, 3, 3.4)
    seg[1] = b.png()
    a = Pic(34, 9)
    for i in range(3):                      # 0: left arrow; 1: left and right arrows; 2, 3: down, up
        a.line(i, 4 - i, i, 4 + i, YE)
        if i < 2:
            a.line(6 + i, 4 - i, 6 + i, 4 + i, YE)
            a.line(11 - i, 4 - i, 11 - i, 4 + i, YE)
    for i in range(6):
        a.line(12 + i, i, 22 - i, i, YE)
        a.line(28 - i, 3 + i, 28 + i, 3 + i, YE)
    seg[3] = a.png()
    seg[7], seg[8] = font_strip(0), font_strip(1)
    for n, (w, h) in ((9, (40, 14)), (10, (10, 10))):   # templates for the three 4-colour PLTEs
        t = Pic(w, h, 0)
        if n == 9:
            t.box(0, 0, w, h, 2, 1)
            t.rect(2, 2, w - 4, 1, 3)
        else:
            t.disc(4.5, 4.5, 4.8, 1)
            t.disc(4.5, 4.5, 3.6, 2)
            t.put(3, 3, 3)
        seg[n] = png(w, h, t.p, None)
    s = Pic(8, 8)
    s.disc(3.5, 4.5, 3.3, OR)
    s.disc(3.5, 5, 1.8, YE)
    s.put(4, 0, OR)
    seg[11] = s.png()
    sp = Pic(111, 54, WH)                    # splash: three opaque 37x54 frames (white screen)
    for f, (bx, by) in enumerate(((6, 44), (18, 8), (18, 27))):
        x0 = f * 37
        sp.box(x0 + 6, 2, 25, 16, WH, DG)
        sp.box(x0 + 13, 8, 11, 8, WH, RD)
        for i in range(5):
            sp.line(x0 + 11 + i * 3, 19, x0 + 13 + i * 2, 30, GR)
        sp.ball(x0 + bx, by, 4.5)
        sp.rect(x0 + 10, 18, 17, 2, OR)
    seg[12] = sp.png()
    lg = Pic(100, 18)
    lg.ctext(0, 'MOBILE GAMES', NV)
    lg.rect(14, 13, 72, 2, OR)
    seg[13] = lg.png()
    tp = Pic(170, 110)                       # title picture (screen 2)
    tp.ball(85, 22, 20)
    tp.ctext(42, 'BASKET', WH, 3)
    tp.ctext(68, '2x2', OR, 4)
    seg[14] = tp.png()
    seg[15] = keypad_picture(False)
    cs = Pic(100, 10, BK)                    # menu cursor: a turning ball, 10 opaque frames
    for f in range(10):
        a = f * math.pi / 10
        cs.disc(f * 10 + 4.5, 4.5, 4.3, OR)
        dx, dy = 4 * math.cos(a), 4 * math.sin(a)
        cs.line(int(round(f * 10 + 4.5 - dx)), int(round(4.5 - dy)), int(round(f * 10 + 4.5 + dx)),
                int(round(4.5 + dy)), DO)
    seg[16] = cs.png()
    tb = Pic(176, 34, NV)                    # title bar over every menu screen
    tb.rect(0, 30, 176, 2, OR)
    x = tb.text((176 - text_width('BASKET 2x2', 2) - 20) // 2, 8, 'BASKET 2x2', WH, 2)
    tb.ball(x + 10, 15, 7)
    seg[17] = tb.png()
    q = Pic(48, 40)                          # 18: qualified (medal)
    q.line(17, 0, 22, 16, RD)
    q.line(18, 0, 23, 16, RD)
    q.line(30, 0, 25, 16, BL)
    q.line(31, 0, 26, 16, BL)
    q.disc(24, 26, 12, LG)
    q.disc(24, 26, 9, WH)
    q.ctext(20, '2x2', NV)
    seg[18] = q.png()
    o = Pic(48, 40)                          # 19: out (a dull ball)
    o.ball(24, 20, 17, GR, DG)
    seg[19] = o.png()
    c = Pic(48, 40)                          # 20: champion (cup)
    for x in (6, 42):                        # handles, then the bowl over them
        c.disc(x, 12, 5, YE)
        c.disc(x, 12, 3, T)
    c.disc(24, 8, 16, YE)
    c.rect(0, 0, 48, 8, T)
    c.rect(21, 24, 6, 8, YE)
    c.rect(14, 32, 20, 6, DO)
    c.rect(10, 8, 28, 2, PY)
    seg[20] = c.png()
    for n in (2, 4, 5, 6):
        seg[n] = tiny
    return seg


# ---------------------------------------------------------------- data.mrg

def section_offsets():
    src = open(os.path.join(JAVA, 'SectionOffsets.java'), encoding='latin-1').read()
    return [int(v) for v in re.findall(r'\d+', src[src.index('{'):src.index('}')])]


def palette_source():
    """480 entries B, G, R, 0: common 0-31, skins 32/64, tints 96/128, team rows 160 + 32r.
    Roles (tools/frames.py): skin entry 3 skin, 6 its shade, 5 hair (tint entry 5 when mode 2/3);
    team row entry 6 the kit colour, 10 its shade (a light-to-dark ramp); common 0 black, 1 white."""
    common = [(0, 0, 0), (255, 255, 255), (32, 32, 32), (64, 64, 64), (96, 96, 96), (128, 128, 128),
              (160, 160, 160), (192, 192, 192), (224, 224, 224), (240, 240, 240),
              (120, 70, 30), (150, 95, 45), (180, 120, 60), (205, 150, 85), (225, 180, 120),
              (240, 210, 160), (150, 60, 10), (200, 90, 20), (240, 130, 40), (255, 175, 90),
              (120, 0, 0), (180, 20, 20), (230, 50, 50), (255, 120, 120), (0, 20, 110), (20, 60, 180),
              (60, 120, 240), (140, 180, 255), (20, 120, 40), (60, 180, 80), (230, 200, 0),
              (255, 240, 120)]

    def eight(skin, shade, hair):
        return [(255, 0, 255), (40, 20, 10), skin, skin, skin, hair, shade, skin]
    skin1 = eight((236, 188, 150), (196, 140, 104), (90, 55, 25))
    skin2 = eight((150, 96, 60), (104, 62, 36), (25, 18, 12))
    tint2 = eight((0, 0, 0), (0, 0, 0), (20, 16, 12))
    tint3 = eight((0, 0, 0), (0, 0, 0), (225, 180, 70))
    # ten kit colours: white, yellow, blue, green, orange, purple, red, black, sky, maroon
    kits = [(235, 235, 235), (240, 200, 20), (30, 80, 220), (20, 150, 60), (245, 130, 20), (120, 50, 170),
            (210, 30, 30), (45, 45, 50), (90, 180, 240), (120, 25, 45)]

    def ramp(c):
        return ([tuple(int(v + (255 - v) * (6 - i) / 8) for v in c) for i in range(6)] +
                [tuple(int(v * (1 - (i - 6) * 0.08)) for v in c) for i in range(6, 16)])
    ents = common + (skin1 * 4) + (skin2 * 4) + (tint2 * 4) + (tint3 * 4)
    for main in kits:
        ents += ramp(main) + [(0, 0, 0)] * 16
    assert len(ents) == 480
    return b''.join(bytes((b, g, r, 0)) for r, g, b in ents)


def plte_chunks():
    pals = [[(0, 0, 0), (20, 40, 120), (60, 120, 240), (255, 255, 255)],
            [(0, 0, 0), (120, 20, 20), (230, 60, 50), (255, 255, 255)],
            [(0, 0, 0), (110, 80, 0), (240, 190, 30), (255, 255, 210)]]
    return b''.join(chunk(b'PLTE', b''.join(bytes(c) for c in p)) for p in pals)


CITIES = ['Valmar', 'Costalta', 'Riomedio', 'Sierraluz', 'Puertoclaro', 'Lomaverde', 'Campoalto',
          'Villarena', 'Brisamar', 'Torrenieve', 'Piedraluna', 'Solana Baja', 'Nortevalle', 'Fuentemora',
          'Altomira', 'Robledal', 'Marisal', 'Cerroazul', 'Ventisca', 'Arroyofrio', 'Olmedal', 'Granadal',
          'Pinarejo', 'Losaria', 'Bahia Clara', 'Encinar', 'Quebrada', 'Duneria', 'Estelar', 'Zafiral']
FIRST = 'ABCDEFGHIJLMNOPRSTV'
SYL1 = ['Bar', 'Cel', 'Dor', 'Fal', 'Gul', 'Lem', 'Mar', 'Nol', 'Per', 'Quel', 'Ral', 'Sor', 'Tel', 'Ubr',
        'Vel', 'Zor', 'Alv', 'Bren']
SYL2 = ['ovi', 'ande', 'ista', 'uzo', 'ueto', 'anto', 'ivel', 'osa', 'urri', 'enko']


class Rand:                                   # small fixed LCG: the same numbers on every machine
    def __init__(self, seed):
        self.s = seed

    def next(self, n):
        self.s = (self.s * 1103515245 + 12345) & 0x7fffffff
        return (self.s >> 16) % n


def teams_and_players():
    r = Rand(2024)
    teams = struct.pack('>h', 30)
    players = struct.pack('>h', 90)
    for t, city in enumerate(CITIES):
        home = t % 9 + 1                      # kit rows: [0] away (white top), [1] home (never white)
        shorts = home if t < 9 else (home + 3 * (t // 9)) % 9 + 1
        rec = (city[:3].upper().encode() + city.encode('latin-1').ljust(14) +
               bytes([t + 1, t + 1, 0, home, home, shorts, 3]))
        assert len(rec) == 24
        teams += rec
        strength = 100 + (t * 7 % 11 - 5) * 3
        for k in range(3):
            n = t * 3 + k
            name = '%s. %s%s' % (FIRST[n * 7 % 19], SYL1[n % 18], SYL2[(n // 18 * 2 + n % 2) % 10])
            stats = [max(70, min(130, strength + r.next(31) - 15)) for _ in range(4)]
            players += (name.encode('latin-1').ljust(18, b'\0')[:17] + b'\0' +
                        bytes([1 + r.next(2), 1 + r.next(3), 1 + r.next(2), r.next(2)] + stats))
    return teams, players


STRINGS = [
    # 0-9: free match messages
    '\u00a1Comienza el partido!', 'Saque de fondo', 'Fin del cuarto', 'Descanso', 'Final del partido',
    'Pr\u00f3rroga', 'Fin de la posesi\u00f3n', 'Fuera de banda', '\u00a1Tap\u00f3n!',
    '\u00a1Robo de bal\u00f3n!',
    # 10-35: commentary pages (Game.announce), the player's name goes first except on 22 and 23
    ' anota bajo el aro.', ' \u00a1machaca el aro!', ' entra y anota.', ' suma dos puntos.',
    ' \u00a1triple!', ' anota desde lejos.', ' clava un triple.', ' \u00a1desde muy lejos!',
    ' no perdona de tres.', ' \u00a1tres puntos!', ' mete un triple limpio.', ' acierta de tres.',
    '\u00a1Rebote!', 'Bal\u00f3n suelto recuperado.', ' captura el rebote.', ' se hace con el rebote.',
    ' falla el triple.', ' no acierta de tres.', ' tira al hierro.', ' se queda corto.',
    ' lanza y falla.', ' \u00a1casi entra!', ' no encuentra el aro.', ' est\u00e1 fr\u00edo hoy.',
    ' \u00a1est\u00e1 en racha!', ' \u00a1imparable!',
    # 36-43: menu
    'Pausa', 'Continuar', 'Nueva partida', 'Partido r\u00e1pido', 'Informaci\u00f3n', 'Ajustes', 'Extras',
    'Opciones',
    # 44-59: options, teams (rows with an arrow start with spaces: the arrow is drawn over them)
    '   Temporada\t', '   Eliminatoria\t', '-', '   Cuarto\t', '   Dificultad\t', 'Equipos', 'Partido',
    '\rTu equipo', '\rRival', '   Equipo ', '   Equipo ', '   Jugador', '   Jugador', '   Jugador',
    '   Jugador', 'Cancha',
    # 60-75: information, settings, statistics
    'Controles', 'Reglas', 'Estad\u00edsticas', 'Borrar estad\u00edsticas', '   Sonido\t', 'No',
    'S\u00ed', 'Acerca de', 'Estad\u00edsticas', 'Puntos\t', 'Tiros %\t', 'Triples %\t', 'Robos\t',
    'Tapones\t', 'Partidos\t', 'Victorias\t',
    # 76-86: season outcome (81: wins, then season length) and free words
    '\u00a1Enhorabuena! Tu equipo se ha clasificado para las eliminatorias.',
    'Local', 'Visitante', 'Temporada', 'Jornada',
    'Tu equipo ha ganado % de % partidos y no se ha clasificado para las eliminatorias.',
    'Tu equipo ha ca\u00eddo en las eliminatorias. \u00a1Suerte la pr\u00f3xima temporada!',
    '\u00a1Campeones! Tu equipo ha ganado la temporada.', '\u00a1Victoria!', 'Derrota', 'Empate',
    # 87-93: option values
    ' partido', ' partidos', ' min', 'F\u00e1cil', 'Normal', 'Dif\u00edcil', '   Vibraci\u00f3n\t',
    # 94-100: confirm screens 14, 16, 20, 21
    '\r\u00bfEmpezar una temporada', '\rnueva y borrar la actual?', '\r\u00bfBorrar todas las',
    '\restad\u00edsticas?', '\r\u00bfAbandonar el partido', '\ren curso?', '\r\u00bfSalir del juego?',
    # 101-105: extra page, results headers
    'Consejos',
    'Encesta seguido para llenar el medidor de racha y pulsa # para un tiro especial.',
    'Fin del cuarto', 'Descanso', 'Final del partido',
]

TEXTS = {
    7: '\u00a1Bienvenido a Basket 2x2!\n \nElige tu equipo y a tus dos jugadores, busca rival y sal a la '
       'cancha. Juega un partido suelto o toda una temporada con eliminatorias.\n \nEn los men\u00fas, '
       'arriba y abajo eligen, izquierda y derecha cambian un valor y el bot\u00f3n central acepta.\n \n'
       'Pulsa el bot\u00f3n central para empezar.',
    9: 'Basket 2x2\n \nBaloncesto dos contra dos para tu m\u00f3vil.\n \nTodos los equipos y jugadores de '
       'este juego son inventados: cualquier parecido con la realidad es pura casualidad.\n \n'
       'Programa, gr\u00e1ficos y sonido: el equipo de desarrollo.',
    10: 'CONTROLES\n \nMen\u00fas\nArriba, abajo: elegir\nIzquierda, derecha: cambiar\nBot\u00f3n central: '
        'aceptar\n \nPartido\nTeclas 1 a 9: mover\n5: tirar o robar\n5 cerca del aro: mate\n*: pasar\n'
        '* en defensa: cambiar\n0: defender\n#: tiro especial\n(con el medidor de racha lleno)\n \n'
        'Tecla de men\u00fa: volver al men\u00fa. Continuar sigue el partido.',
    11: 'REGLAS\n \nDos jugadores por equipo y cuatro cuartos de 4, 8 o 12 minutos.\n \nCada canasta vale '
        '2 puntos, o 3 desde detr\u00e1s de la l\u00ednea de triple.\n \nHay 24 segundos para tirar. Tras '
        'una canasta saca el otro equipo.\n \nSi hay empate al final, se juega otro cuarto.',
    12: 'CONTROLES\n \nMen\u00fas\nJoystick: elegir y cambiar\nBot\u00f3n central: aceptar\n \nPartido\n'
        'Teclas alrededor del 5: mover en su direcci\u00f3n\n5: tirar o robar\n5 cerca del aro: mate\n'
        '*: pasar\n* en defensa: cambiar\n0: defender\n#: tiro especial\n(con el medidor de racha lleno)\n'
        ' \nTecla de men\u00fa: volver al men\u00fa. Continuar sigue el partido.',
}


def latin1(s):
    b = s.encode('latin-1')
    for ch in s:
        assert ch in FONT or ch in ' \n\t\r', 'no glyph for %r in %r' % (ch, s)
    return b


def string_table(size):
    data = [latin1(s) for s in STRINGS]
    assert all(len(d) <= 99 for d in data) and data[81].count(b'%') == 2
    assert max(len(d) for d in data[10:36]) + 2 + 17 < 60     # GameScreen.outBuffer: header, name, page
    pos = 2 + 2 * (len(data) + 1)
    out = struct.pack('>h', len(data))
    for d in data:
        out += struct.pack('>h', pos)
        pos += len(d)
    out += struct.pack('>h', pos) + b''.join(data)
    assert len(out) <= size, len(out)
    return out


def data_mrg():
    offs = section_offsets() + [25883]
    teams, players = teams_and_players()
    seg = {0: palette_source(), 1: plte_chunks(), 2: font_table(), 3: b'', 4: players, 6: teams,
           8: frames.frame_data()}
    seg[5] = string_table(offs[6] - offs[5])
    for n, t in TEXTS.items():
        # a leading 8 asks BitmapFont.drawLines for the black box behind every line (scrolling)
        seg[n] = b'\b' + latin1(t) + b'\0'
    out = b''
    for n in range(13):
        size = offs[n + 1] - offs[n]
        assert len(seg[n]) <= size, (n, len(seg[n]), size)
        out += seg[n] + bytes(size - len(seg[n]))
    return out


# ---------------------------------------------------------------- archives

def pack(segs, total, caps):
    """Pads segments (pad chunks) up to their caps, in the order of caps, to fill total bytes."""
    segs = list(segs)
    rest = total - sum(len(s) for s in segs)
    assert rest >= 0, rest
    for i, cap in caps:
        n = min(cap - len(segs[i]), rest)
        if 0 < rest - n < 12:
            n -= 12
        if n >= 12:
            segs[i] = pad_png(segs[i], n)
            rest -= n
    assert rest == 0, rest
    offs = [0]
    for s in segs[:-1]:
        offs.append(offs[-1] + len(s))
    return b''.join(segs), offs


def images_mrg():
    pics = pictures()
    segs = [frames.court_png()] + [pics[i] for i in range(1, 21)]
    low = 13240 - sum(len(s) for s in segs[:12])
    caps = [(i, 13312) for i in (20, 19, 18, 14, 17)] + [(13, 13312 - len(segs[12])),
                                                         (16, 13312 - len(segs[15])), (6, len(segs[6]) + low)]
    data, offs = pack(segs, 42758, caps)
    sizes = [b - a for a, b in zip(offs, offs[1:] + [42758])]
    assert offs[12] <= 13240 and offs[14] - offs[12] <= 13312 and offs[17] - offs[15] <= 13312
    assert max(sizes) <= 13312 and sizes[9] + 24 <= 4096 and sizes[10] + 24 <= 4096
    return data, offs


def anims_mrg():
    segs = frames.anims_segments()
    assert len(segs) == 11 and all(s[12:16] == b'IHDR' and s[37:41] != b'PLTE' for s in segs)
    data, offs = pack(segs, 18068, [(i, 3844) for i in (10, 9) + tuple(range(9))])
    sizes = [b - a for a, b in zip(offs, offs[1:] + [18068])]
    assert max(sizes) <= 3844 and offs[9] <= 13312 and 18068 - offs[9] <= 13312
    return data, offs


def write_offsets(name, doc, offs):
    nums = [str(v) for v in offs]
    lines, cur = [], '\t= { '
    for i, v in enumerate(nums):
        piece = v + (', ' if i < len(nums) - 1 else ' };')
        if len(cur) + len(piece) > 96:
            lines.append(cur.rstrip())
            cur = '\t    '
        cur += piece
    lines.append(cur)
    src = ('/**\n%s\n */\npublic interface %s {\n    \n    public final static int[] offsets\n%s\n}\n'
           % (doc, name, '\n'.join(lines)))
    with open(os.path.join(JAVA, name + '.java'), 'w', encoding='latin-1') as f:
        f.write(src)


# ---------------------------------------------------------------- sound

def midi(notes, tempo=500000, program=0):
    """Type-0 MIDI file; notes = (key or 0 for a rest, length in 96ths of a beat)."""
    def vlq(n):
        b = [n & 127]
        while n > 127:
            n >>= 7
            b.insert(0, (n & 127) | 128)
        return bytes(b)
    ev = b'\0\xff\x51\x03' + tempo.to_bytes(3, 'big') + b'\0' + bytes([0xc0, program])
    wait = 0
    for key, length in notes:
        if key:
            ev += vlq(wait) + bytes([0x90, key, 100]) + vlq(length) + bytes([0x80, key, 0])
            wait = 0
        else:
            wait += length
    ev += vlq(wait) + b'\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def ott(title, notes):
    """Nokia smart-messaging ringtone: notes = (note 0 rest / 1 C .. 12 B, duration 0 whole .. 5)."""
    bits = '00000010' + '01001010' + '0011101' + '001' + format(len(title), '04b')
    bits += ''.join(format(ord(c), '08b') for c in title) + '00000001' + '000' + '00' + '0000'
    bits += format(len(notes) + 2, '08b') + '010' + '10' + '100' + '01110'
    for n, d in notes:
        bits += '001' + format(n, '04b') + format(d, '03b') + '00'
    bits += '0' * (-len(bits) % 8) + '00000000'
    return bytes(int(bits[i:i + 8], 2) for i in range(0, len(bits), 8))


TUNES = {
    1: [(60, 48), (64, 48), (67, 48), (72, 96), (0, 24), (67, 48), (72, 48), (76, 96), (74, 48), (72, 48),
        (67, 48), (69, 48), (72, 144)],
    2: [(67, 48), (72, 48), (76, 96)],
    3: [(72, 24), (76, 24), (79, 24), (84, 96)],
}


# ---------------------------------------------------------------- main

def main():
    os.makedirs(RES, exist_ok=True)
    files = {'data.mrg': data_mrg()}
    files['images.mrg'], foffs = images_mrg()
    files['anims.mrg'], ioffs = anims_mrg()
    for n, tune in TUNES.items():
        files['%d.mid' % n] = midi(tune, program=(0, 56, 56)[n - 1])
        files['%d.ott' % n] = ott('Basket' + str(n),
                                  [((k - 60) % 12 + 1 if k else 0, 2 if d >= 96 else 3) for k, d in tune])
    files['KeyControls_round.png'] = keypad_picture(True)
    assert len(files['data.mrg']) == 25883 and len(files['images.mrg']) == 42758
    assert len(files['anims.mrg']) == 18068
    for name, data in files.items():
        with open(os.path.join(RES, name), 'wb') as f:
            f.write(data)
    write_offsets('ImageOffsets', ' * Segment start offsets of archive 0 (anims.mrg, 18068 bytes): the eleven sprite '
                  'sheets.\n * Written by tools/make_resources.py.', ioffs)
    write_offsets('FrameOffsets', ' * Segment start offsets of archive 2 (images.mrg, 42758 bytes): frame images, '
                  'templates and\n * pictures. Written by tools/make_resources.py.', foffs)
    print('ImageOffsets', ioffs)
    print('FrameOffsets', foffs)


if __name__ == '__main__':
    main()
