#!/usr/bin/env python3
"""Player sprite sheets, animation frame data and the court picture (placeholders).

Python 3 standard library only. make_resources.py imports this module:
  anims_segments() -> 11 PNG byte strings for anims.mrg (8-bit indexed, no PLTE, tRNS: index 0
                      transparent; AssetCache inserts the panel's 80-colour PLTE after byte 33)
  frame_data()     -> bytes for data.mrg segment 8 (ActorState.init reads them)
  court_png()      -> the court picture for images.mrg segment 0 (a complete PNG)

frame_data() layout (big-endian shorts): short T (tables, 2), then per table: short n, n shorts.
 table 0, animations, ANIM_FIELDS shorts each (anim a at a * ANIM_FIELDS):
   0 first frame record (index into table 1), 1 frame count, 2 flags (FLAG_*),
   3 event frame (index in the animation, 1 or more; -1 none), 4/5 the ball's offset at the event:
   forward (toward the facing) and height
 table 1, frame records, FRAME_FIELDS shorts each:
   0 sheet, 1 x, 2 y, 3 width (rectangle on the sheet), 4 label x, 5 label y (from the sprite's
   position), 6 height, 7 anchor x, 8 anchor y (the feet inside the rectangle), 9 ticks
The court mapping matches Court.toScreen: x = 120 + wx * 7 / 750, y = 126 + wz * 3 / 320 - h / 460.
"""
import math
import struct
import zlib

ANIM_FIELDS = 6
FRAME_FIELDS = 10
FLAG_LOOP, FLAG_LOCKED, FLAG_MOVES = 1, 2, 4
CELL_W, CELL_H = 16, 26

# Panel palette roles (FORMATS.md): 1..7 skin, 8..14 tint, 15 orange, 16..31 shorts,
# 32..47 jersey, 48..79 common entries 0..31 (48 black).
SKIN, SKIN_D, HAIR, BALL = 3, 6, 12, 15
SHORTS, SHORTS_D = 22, 26
JERSEY, JERSEY_D = 38, 42
BLACK = 48


def _chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png_indexed(w, h, rows, plte=None, trns=None):
    """8-bit indexed PNG; without plte it is the PLTE-less form of anims.mrg."""
    out = b"\x89PNG\r\n\x1a\n" + _chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
    if plte is not None:
        out += _chunk(b"PLTE", bytes(c for rgb in plte for c in rgb))
    if trns is not None:
        out += _chunk(b"tRNS", bytes(trns))
    raw = b"".join(b"\x00" + bytes(r) for r in rows)
    out += _chunk(b"IDAT", zlib.compress(raw, 9)) + _chunk(b"IEND", b"")
    return out


class Canvas:
    def __init__(self, w, h, fill=0):
        self.w, self.h = w, h
        self.px = [[fill] * w for _ in range(h)]

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y][x] = c

    def rect(self, x, y, w, h, c):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.put(i, j, c)

    def line(self, x0, y0, x1, y1, c, thick=2):
        n = max(abs(x1 - x0), abs(y1 - y0), 1)
        for k in range(n + 1):
            x = x0 + (x1 - x0) * k // n
            y = y0 + (y1 - y0) * k // n
            self.rect(x, y, thick, thick, c)

    def blit(self, other, ox, oy, mirror=False):
        for y in range(other.h):
            for x in range(other.w):
                c = other.px[y][other.w - 1 - x if mirror else x]
                if c:
                    self.put(ox + x, oy + y, c)


# A pose (facing right, feet at row 25): body lift, arm ends (front, back), foot ends (front,
# back) and the ball (or None). Coordinates inside the 16 x 26 cell.
POSES = {
    "stand":   (0, (9, 15), (6, 15), (9, 25), (6, 25), None),
    "dribble1": (0, (12, 16), (6, 15), (9, 25), (6, 25), (12, 17)),
    "dribble2": (0, (12, 14), (6, 15), (9, 25), (6, 25), (12, 21)),
    "run1":    (0, (11, 13), (4, 15), (12, 25), (3, 24), None),
    "run2":    (1, (8, 15), (7, 14), (8, 25), (7, 24), None),
    "runball1": (0, (12, 16), (4, 14), (12, 25), (3, 24), (12, 17)),
    "runball2": (1, (12, 14), (7, 14), (8, 25), (7, 24), (12, 21)),
    "pass1":   (0, (5, 8), (4, 9), (10, 25), (5, 25), (4, 6)),
    "pass2":   (0, (14, 10), (13, 11), (11, 25), (5, 25), None),
    "guard":   (0, (14, 6), (1, 7), (12, 25), (3, 25), None),
    "tackle":  (2, (15, 15), (5, 12), (13, 25), (3, 24), None),
    "layup1":  (2, (11, 8), (8, 10), (11, 20), (7, 25), (11, 6)),
    "layup2":  (2, (11, 1), (7, 10), (10, 21), (7, 25), None),
    "dunk1":   (1, (12, 4), (10, 4), (11, 21), (6, 22), (12, 2)),
    "dunk2":   (0, (13, 0), (11, 0), (9, 23), (6, 23), None),
    "inbound": (0, (10, 4), (7, 4), (9, 25), (6, 25), (8, 1)),
}


def figure(pose, front=False):
    lift, arm_f, arm_b, foot_f, foot_b, ball = pose
    c = Canvas(CELL_W, CELL_H)
    top = 2 - lift if lift else 2
    hip = 16 - lift
    # back arm and leg first, in the darker shades
    c.line(7, 9 - lift, arm_b[0], arm_b[1], SKIN_D)
    c.line(7, hip + 2, foot_b[0], foot_b[1] - 1, SKIN_D)
    c.rect(foot_b[0] - 1, foot_b[1] - 1, 3, 1, BLACK)
    # head, jersey, shorts
    c.rect(6, top, 4, 4, SKIN)
    c.rect(6, top, 4, 1, HAIR)
    if not front:
        c.put(9, top + 1, BLACK)
    c.rect(5, top + 5, 6, 7, JERSEY)
    c.rect(5, top + 5, 6, 1, JERSEY_D)
    c.rect(5, hip - 2, 6, 4, SHORTS)
    c.rect(5, hip + 1, 6, 1, SHORTS_D)
    # front leg and arm
    c.line(8, hip + 2, foot_f[0], foot_f[1] - 1, SKIN)
    c.rect(foot_f[0], foot_f[1] - 1, 3, 1, BLACK)
    c.line(9, 9 - lift, arm_f[0], arm_f[1], SKIN)
    if ball:
        c.rect(ball[0] - 1, ball[1] - 1, 3, 3, BALL)
        c.put(ball[0] - 1, ball[1] - 1, 0)
    return c


def front_figure(up):
    c = Canvas(CELL_W, CELL_H)
    lift = 2 if up else 0
    top = 3 - lift
    c.rect(6, top, 4, 4, SKIN)
    c.rect(6, top, 4, 1, HAIR)
    c.rect(4, top + 5, 8, 7, JERSEY)
    c.rect(4, top + 11, 8, 4, SHORTS)
    c.line(5, top + 15, 5, 24, SKIN)
    c.line(10, top + 15, 10, 24, SKIN)
    c.rect(4, 24, 3, 1, BLACK)
    c.rect(10, 24, 3, 1, BLACK)
    if up:
        c.line(4, top + 6, 5, 0, SKIN)
        c.line(10, top + 6, 10, 0, SKIN)
    else:
        c.line(3, top + 6, 6, top + 9, SKIN)
        c.line(11, top + 6, 9, top + 9, SKIN)
        c.rect(6, top + 8, 4, 3, BALL)
    return c


# Sheets: the frame images (pose, side) of each sheet; side "R" (facing right), "L" (left),
# "F" (front) or "S" (the special, facing left). Panels 0, 1 never load sheet 5, panels 2, 3 never
# sheets 4 and 6.
SHEETS = [
    [("stand", "R"), ("stand", "L"), ("inbound", "R"), ("inbound", "L")],
    [("run1", "R"), ("run2", "R"), ("run1", "L"), ("run2", "L")],
    [("dribble1", "R"), ("dribble2", "R"), ("dribble1", "L"), ("dribble2", "L")],
    [("runball1", "R"), ("runball2", "R"), ("runball1", "L"), ("runball2", "L")],
    [("dunk1", "S"), ("dunk2", "S")],        # user's team only: the special
    [],                                       # opponents only: nothing
    [],                                       # user's team only: nothing
    [("pass1", "R"), ("pass2", "R"), ("pass1", "L"), ("pass2", "L")],
    [("guard", "R"), ("tackle", "R"), ("guard", "L"), ("tackle", "L")],
    [("layup1", "R"), ("layup2", "R"), ("layup1", "L"), ("layup2", "L")],
    [("dunk1", "R"), ("dunk2", "R"), ("dunk1", "L"), ("dunk2", "L"), ("shot1", "F"), ("shot2", "F")],
]


def _cell(name, side):
    if side == "F":
        return front_figure(name == "shot2")
    fig = figure(POSES[name])
    if side == "S":  # the special: mirrored (the user's team attacks to the left), white streak
        out = Canvas(CELL_W, CELL_H)
        out.blit(fig, 0, 0, True)
        for y in range(2, 20, 3):
            out.put(14, y, BLACK + 1)
        return out
    if side == "L":
        out = Canvas(CELL_W, CELL_H)
        out.blit(fig, 0, 0, True)
        return out
    return fig


def _where():
    """(name, side) -> (sheet, x)."""
    where = {}
    for s, cells in enumerate(SHEETS):
        for i, key in enumerate(cells):
            where.setdefault(key, (s, i * CELL_W))
    return where


def anims_segments():
    segs = []
    for cells in SHEETS:
        w = max(1, len(cells) * CELL_W)
        h = CELL_H if cells else 1
        c = Canvas(w, h)
        for i, key in enumerate(cells):
            c.blit(_cell(*key), i * CELL_W, 0)
        segs.append(png_indexed(w, h, c.px, trns=[0]))
    return segs


def _side(anim):
    """The sprite side of an animation: R (facings 0..3, 4), L (5..7) or F (front)."""
    if anim == 81:
        return "F"
    if anim in (64,):
        return "R"
    if anim in (65,):
        return "L"
    if 78 <= anim <= 80:
        return "S"
    if anim < 12 or 20 <= anim < 32:
        d = anim % 20 if anim >= 20 else anim
        if d >= 8:
            return "R" if d in (8, 10) else "L"
        return "L" if d in (5, 6, 7) else "R"
    if anim < 20 or 32 <= anim < 40:
        f = (anim - 12) % 20 if anim < 20 else anim - 32
        return "L" if f in (5, 6, 7) else "R"
    # six-facing actions (40, 46, 52, 58, 66, 72 + 0..5): facings 1, 2, 3, 5, 6, 7
    return "R" if (anim - (40 if anim < 64 else 66)) % 6 < 3 else "L"


def animations():
    """anim -> (frames [(name, ticks)], flags, event frame, ball offset (x, height, z))."""
    table = {}
    for a in range(82):
        side = _side(a)
        if a < 12:
            fr, fl, ev = [("run1", 3), ("stand", 2), ("run2", 3), ("stand", 2)], FLAG_LOOP | FLAG_MOVES, -1
        elif a < 20:
            fr, fl, ev = [("stand", 8)], FLAG_LOOP, -1
        elif a < 32:
            fr, fl, ev = [("runball1", 3), ("runball2", 3)], FLAG_LOOP | FLAG_MOVES, -1
        elif a < 40:
            fr, fl, ev = [("dribble1", 3), ("dribble2", 3)], FLAG_LOOP, -1
        elif a < 46:
            fr, fl, ev = [("pass1", 3), ("pass2", 4)], FLAG_LOCKED, 1
        elif a < 52:
            fr, fl, ev = [("guard", 10)], FLAG_LOCKED | FLAG_MOVES, -1
        elif a < 58:
            fr, fl, ev = [("tackle", 3), ("tackle", 9)], FLAG_LOCKED, 1
        elif a < 64:
            fr, fl, ev = [("guard", 2), ("tackle", 6)], FLAG_LOCKED, 1
        elif a < 66:
            fr, fl, ev = [("inbound", 8)], FLAG_LOOP, -1
        elif a < 72:
            fr, fl, ev = [("layup1", 6), ("layup2", 14)], FLAG_LOCKED | FLAG_MOVES, 1
        elif a < 81:
            fr, fl, ev = [("dunk1", 8), ("dunk2", 12)], FLAG_LOCKED | FLAG_MOVES, 1
        else:
            fr, fl, ev = [("shot1", 4), ("shot2", 12)], FLAG_LOCKED, 1
        table[a] = ([(n, side, t) for n, t in fr], fl, ev)
    return table


# The ball's offset at release (forward toward the facing, height) per action kind.
def _ball_offset(a):
    if 40 <= a < 46:
        return (384, 3840)
    if 66 <= a < 72:
        return (256, 7680)
    if a == 81:
        return (0, 8192)
    return (0, 0)


def frame_data():
    where = _where()
    anims = animations()
    anim_tab, frames = [], []
    for a in range(82):
        fr, fl, ev = anims[a]
        anim_tab += [len(frames) // FRAME_FIELDS, len(fr), fl, ev] + list(_ball_offset(a))
        for name, side, ticks in fr:
            sheet, x = where[(name, side)]
            frames += [sheet, x, 0, CELL_W, CELL_W // 2, -11, CELL_H, CELL_W // 2, CELL_H - 1, ticks]
    out = struct.pack(">h", 2)
    for t in (anim_tab, frames):
        out += struct.pack(">h", len(t)) + struct.pack(">%dh" % len(t), *t)
    return out


# The court: 240 x 200, floor between z -6400 (y 66) and 6400 (y 186).
def _div(a, b):
    """Java's integer division (toward zero)."""
    return -(-a // b) if a < 0 else a // b


def court_x(wx):
    return 120 + _div(wx * 7, 750)


def court_y(wz, h=0):
    return 126 + _div(wz * 3, 320) - _div(h, 460)


def court_png():
    W, H = 240, 200
    plte = [(0, 0, 0), (40, 40, 64), (196, 140, 80), (176, 122, 66), (255, 255, 255),
            (220, 60, 40), (160, 160, 160)]
    WALL, FLOOR, FLOOR2, LINE, RIM, GLASS = 1, 2, 3, 4, 5, 6
    c = Canvas(W, H, WALL)
    y0, y1 = court_y(-6400), court_y(6400)
    x0, x1 = court_x(-12032), court_x(12032)
    c.rect(0, y0 - 4, W, H - y0 + 4, FLOOR)
    for y in range(y0 - 4, H, 6):
        c.rect(0, y, W, 1, FLOOR2)
    # sidelines, baselines, centre line and circle
    c.rect(x0, y0, x1 - x0 + 1, 1, LINE)
    c.rect(x0, y1, x1 - x0 + 1, 1, LINE)
    c.rect(x0, y0, 1, y1 - y0 + 1, LINE)
    c.rect(x1, y0, 1, y1 - y0 + 1, LINE)
    c.rect(court_x(0), y0, 1, y1 - y0 + 1, LINE)
    ym = court_y(0)
    for k in range(64):
        a = k * math.pi / 32
        c.put(court_x(int(1536 * math.cos(a))), court_y(int(1536 * math.sin(a))), LINE)
    # three-point arcs (radius 6912 around each basket) and keys, then the baskets
    for bx, sgn in ((-11008, 1), (11584, -1)):
        for k in range(181):
            a = math.radians(k - 90)
            wx, wz = bx + sgn * int(6912 * math.cos(a)), int(6912 * math.sin(a))
            if abs(wz) <= 6400 and (wx - bx) * sgn >= -1024:
                c.put(court_x(wx), court_y(wz), LINE)
        kx = court_x(bx + sgn * 4864)
        bxs = court_x(-12032 if sgn > 0 else 12032)
        c.rect(min(kx, bxs), court_y(-1536), abs(kx - bxs), 1, LINE)
        c.rect(min(kx, bxs), court_y(1536), abs(kx - bxs), 1, LINE)
        c.rect(kx, court_y(-1536), 1, court_y(1536) - court_y(-1536), LINE)
        rx, ry = court_x(bx), court_y(0, 13824)
        board = rx - sgn * 4
        c.rect(board - 1, ry - 12, 3, 15, GLASS)
        c.rect(board - 3 * sgn - (1 if sgn < 0 else 0), ry + 3, 2, ym - ry - 3, GLASS)
        c.rect(min(rx, board) - 2 if sgn > 0 else board + 1, ry, 6, 1, RIM)
        c.rect(rx - 2, ry + 1, 5, 1, RIM)
    return png_indexed(W, H, c.px, plte=plte)


if __name__ == "__main__":
    segs = anims_segments()
    print("sheets", [len(s) for s in segs], "total", sum(len(s) for s in segs))
    print("frame data", len(frame_data()), "court", len(court_png()))
