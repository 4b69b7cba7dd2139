#!/usr/bin/env python3
"""Writes the placeholder resources (blank images, numbered text lines, small tables) under
src/main/resources/data in the layouts their readers read. Run from the project root."""
import os, struct, zlib

OUT = 'src/main/resources/data'
N_ROOMS = 160       # rooms 0..159: the per-room tables of map.data
AREAS = [(0, 8), (9, 17), (18, 26), (27, 35), (36, 44), (45, 52), (53, 60), (61, 159)]  # roomRanges
N_NPC = 29          # npc ids 0..28, file /data/npc/<id>.data (GameData.npcFiles[i] = "" + i)
N_ANIMS = 30        # animations per npc (at most animInfoIndex's 32; 8..11 and 14 are read)
N_TASKS = 11        # task/t0..t10 (loadTaskData(0), (tile % 9 + 1) and (10))
N_REGIONS = 100     # frame rectangles per packed sheet (m<id>.data)
N_KINDS = 32        # effect kinds (effect.data and prop.data animations, the same length each)
TRACKS = (0, 1, 2, 3, 5, 6, 14)    # /data/mid/<n>.mid: musicByScreen, 3, 6, itemTable; 14 a sound
COLOUR = (160, 160, 200, 60)    # faint translucent placeholder colour
MODULE_SHEETS = [i for i in range(1, 45) if not (13 <= i <= 20 or i in (33, 43, 44))]


def put(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

def png(w, h, rgba=COLOUR):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = (b'\0' + bytes(rgba) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def sheet(frames):
    """loadSheet: int count, int length per image, then the image bytes each stored + 7."""
    imgs = [png(w, h) for w, h in frames]
    head = struct.pack('>I', len(imgs)) + b''.join(struct.pack('>I', len(i)) for i in imgs)
    return head + bytes((b + 7) & 0xFF for b in b''.join(imgs))

def shorts(*v):
    return struct.pack('>%dh' % len(v), *v)

def with_length(body):     # .data files start with an int: the file length, these 4 bytes included
    return struct.pack('>I', len(body) + 4) + body

def int_table(rows):
    """loadIntTable: short row count, then per row a short length and that many ints."""
    return shorts(len(rows)) + b''.join(shorts(len(r)) + struct.pack('>%di' % len(r), *r) for r in rows)

def midi(base):        # format 0, one track: tempo 500000 us, program 0, four notes, end
    ev = b'\0\xff\x51\x03\x07\xa1\x20\0\xc0\x00' + b''.join(
        bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0]) for n in (base, base + 4, base + 7, base + 12)) + b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev

def part_sets(n, parts):
    """n sets of one part [module, transform, dx, dy, sheet]; counts stored negated."""
    return shorts(-n) + b''.join(shorts(-1, *parts) for _ in range(n))

def anims(n, frames, dur=3):
    """n animations; animation i shows part set / frame frames(i) = list of frame ids."""
    return shorts(-n) + b''.join(shorts(-len(frames(i))) + b''.join(shorts(k, dur) for k in frames(i))
                                 for i in range(n))

# images: b.png border tile (63 px steps), s.png / x.png wipe edges (32 px steps)
put('pic/b.png', png(63, 8)); put('pic/s.png', png(32, 8)); put('pic/x.png', png(32, 8))
SMALL = (32, 48)
for i in range(45):
    if i in MODULE_SHEETS:      # frames are cut from image 0 by rectangles, so it is screen sized
        frames = [(240, 320)] + [SMALL] * (5 if i == 11 else 0)
    elif 13 <= i <= 20:         # map tiles: 0 background, 1 floor strip, 2.. props (18 uses 55..62)
        frames = [(240, 320), (240, 96)] + [SMALL] * 61
    elif i == 0:                # intro and more-games: frames 0..14, 5 and 14 are full screen
        frames = [SMALL] * 5 + [(240, 320)] + [SMALL] * 8 + [(240, 320)]
    elif i == 33:               # two 16x16 icons
        frames = [(16, 16)] * 2
    else:                       # 43 (area map background), 44
        frames = [(240, 320)]
    put('pic/%d.png' % i, sheet(frames))

# frame rectangles (x, y, w, h) per packed sheet: 0 is a 24x48 body, the rest 16x16 icons
for i in MODULE_SHEETS:
    put('other/m%d.data' % i, with_length(
        shorts(-N_REGIONS, 0, 0, 24, 48) + shorts(0, 0, 16, 16) * (N_REGIONS - 1)))

# npc: frame boxes, attack boxes, frame parts, animations. Frames: 0 stand, 1 step, 2 attack
# (npc 0 also has 79 and 80, drawn by the arena and vehicle screens), and last the throw frame,
# whose second part is the object in the hand (the hand of GameData.animInfo). Boxes are (left,
# top, right, bottom) around the foot point; each frame's body is the 24x48 module 0.
BODY, NONE, HIT = (-10, -48, 10, 0), (0, 0, 0, 0), (8, -40, 36, -24)
ATTACKS = (8, 9, 10, 11, 14, 15)    # the actions GameState.slotOf gives a hit box slot
SHOT = {1: 4, 6: 7, 7: 2}       # pistol, shotgun, rifle: the one-tick step that spends a charge
for i in range(N_NPC):
    n = 81 if i == 0 else 3
    dur = 1 if i in SHOT else 3
    hit = [0] * SHOT.get(i, 1) + [2]
    # the hero's lift (12) and throw (20), 9 ticks within the throw's 12, end on the throw frame
    # n, and so does the second attack (9) of npc 10, which throws
    lift = [0] * (9 // dur - 1) + [n]
    throws = {12: lift, 20: lift} if i < 9 else {9: [0, n]} if i == 10 else {}
    put('npc/%d.data' % i, with_length(
        shorts(-n - 1, *(BODY * (n + 1))) + shorts(-n - 1, *(NONE + NONE + HIT + NONE * (n - 2)))
        + shorts(-n - 1) + shorts(-1, 0, 0, -12, -48, 0) * n + shorts(-2, 0, 0, -12, -48, 0, 1, 0, 16, -32, 0)
        + anims(N_ANIMS, lambda a: throws.get(a) or (hit if a in ATTACKS else [0, 1]), dur)))

# effects: one 16x16 module per frame, 4 frames; the pooled effects draw the prop animation of
# the same kind, so both files hold N_KINDS animations of 4 frames
put('other/effect.data', with_length(part_sets(N_KINDS, (1, 0, -8, -8, 0))
                                     + anims(N_KINDS, lambda i: [i] * 4, 2)))
put('other/prop.data', with_length(part_sets(N_KINDS, (1, 0, -8, -16, 0))
                                   + anims(N_KINDS, lambda i: [i] * 4, 2)))
put('other/ui.data', with_length(part_sets(N_KINDS, (1, 0, 0, 0, 0))))

# map.data, one entry per room r (2 screens wide, walkable lane y 230..270):
# widths [width, lane top, lane bottom, minX, maxX, minY, maxY, 250 (no timer), 0, 0];
# layer flags (5 layers; 0 background, 1 floor); tiles [0, x, y, sheet, frame, mirror] on the
# area's sheet; doors [i, x1, y1, x2, y2, target door, target room, event, side, mark x, mark y]:
# 0 on the left edge to room r-1's door 1, 1 on the right edge to room r+1's door 0 (-2: none), each
# covering the lane and the body height above it;
# room SHOP_ROOM (where play starts) also has event doors 21, 24, 25, 26 (food shop, slot machine,
# weapon shop, helpers) on the lane's top edge at x 240, 300, 360, 420;
# actors [raw id, x, y, group, active, facing / script, trigger, mode]: two enemies (raw 10 and 11
# = kinds 9 and 10, mode 2) and one person standing (raw 13 = kind 12, mode 3). The base, room
# 60, holds the hotspot people below instead. Objects (Bullet.start) lie in OBJECT_ROOMS only.
W, TOP, BOTTOM = 480, 230, 270
SHOP_ROOM, SHOP_EVENTS = 61, (21, 24, 25, 26)
body = shorts(N_ROOMS) + shorts(W, TOP, BOTTOM, 8, W - 8, TOP, BOTTOM, 250, 0, 0) * N_ROOMS
body += shorts(N_ROOMS) + shorts(1, 1, 0, 0, 0) * N_ROOMS + shorts(N_ROOMS)
for r in range(N_ROOMS):
    s = 13 + [a for a, (lo, hi) in enumerate(AREAS) if lo <= r <= hi][0]
    body += shorts(5, 2, 0, 0, 0, s, 0, 0, 0, 240, 0, s, 0, 0, 2, 0, 0, TOP - 10, s, 1, 0,
                   0, 240, TOP - 10, s, 1, 0, 0, 0, 0)
body += shorts(N_ROOMS)
for r in range(N_ROOMS):
    left, right = (1, r - 1) if r > 0 else (-2, -1), (0, r + 1) if r + 1 < N_ROOMS else (-2, -1)
    events = SHOP_EVENTS if r == SHOP_ROOM else ()
    body += shorts(2 + len(events), 0, 0, TOP - 40, 16, BOTTOM, left[0], left[1], 0, 0, 0, TOP - 64,
                   1, W - 16, TOP - 40, W, BOTTOM, right[0], right[1], 0, 2, W - 16, TOP - 64)
    for k, e in enumerate(events):     # event doors (target -1, -1), entered walking up
        body += shorts(2 + k, 240 + 60 * k, TOP - 40, 270 + 60 * k, TOP + 4, -1, -1, e, 1, 245 + 60 * k, TOP - 64)
body += shorts(0)               # task events: read and dropped; tasks come from t<n>.data
ACTORS = shorts(10, 300, 250, 0, 1, 1, 0, 2, 0, 0, 11, 400, 260, 0, 1, 1, 0, 2, 0, 0, 13, 140, 240, 1, 1, 0, 0, 3, 0, 0)
# the base (room 60): no enemies; people standing (mode 4) at the hotspots their trigger opens:
# 20 the task board, 30 a talk (the current task's dialog), 29 the arena
BASE = b''.join(shorts(13, x, 250, 1, 1, 0, t, 4, 0, 0) for x, t in ((100, 20), (200, 30), (300, 29)))
body += shorts(N_ROOMS) + b''.join(shorts(3) + (BASE if r == 60 else ACTORS) for r in range(N_ROOMS))
# objects [type, x, y, direction, flag, 0 ...] in the start room and the first task's room 15: a
# health pickup the grab key takes (flag 1), one taken by walking into it (2), a crate the hero
# holds while he stands against it and throws with the grab key (2), and a post in the way (3)
OBJECT_ROOMS = (SHOP_ROOM, 15)
OBJECTS = shorts(4) + b''.join(shorts(t, x, 265, 0, f, 0, 0, 0, 0, 0)
                               for t, x, f in ((4, 150, 1), (4, 190, 2), (5, 230, 2), (6, 270, 3)))
body += shorts(N_ROOMS) + b''.join(OBJECTS if r in OBJECT_ROOMS else shorts(0) for r in range(N_ROOMS))
put('other/map.data', with_length(body))

# task events (not read further): one group with one row [task, 0...]
for t in range(N_TASKS):
    put('task/t%d.data' % t, with_length(shorts(1, 1, t, 0, 0, 0, 0, 0, 0, 0, 0, 0)))

# int tables: zhibiao (not read further); BOX0..2 nine rounds of one wave [2, kind, kind, -1];
# ml<a> the rooms of area a as a city grid, rows of six (room, link) pairs (link 0 joins the
# cell to the left, 1 above, 2 right; -1 none): the rooms snake right along row 0, back on row 1
put('num/zhibiao.UFO', int_table([[0] * 4 for _ in range(4)]))
for b in range(3):
    put('num/BOX%d.UFO' % b, int_table([[2, 9 + (b * 9 + k) % 20, 10 + (b * 9 + k) % 19, -1] for k in range(9)]))
for a, (lo, hi) in enumerate(AREAS[:7]):
    grid = [[-1] * 12 for _ in range(2)]
    for k, room in enumerate(range(lo, hi + 1)):
        row, col = k // 6, k % 6 if k < 6 else 11 - k
        grid[row][col * 2:col * 2 + 2] = [room, -1 if k == 0 else 0 if k < 6 else 1 if k == 6 else 2]
    put('mapf/ml%d.UFO' % a, int_table(grid))

# text, UTF-8 with CRLF line ends: dialog lines 1..103 (dialogScripts), help 0..15 (helpPages)
for name, prefix, n in (('dx', 'Line', 8), ('police', 'Police line', 8), ('tips', 'Tip', 8),
                        ('room_name', 'Room', N_ROOMS), ('dialog', 'Dialog line', 104),
                        ('c_word_long', 'Word', 8), ('tishi', 'Hint', 8), ('info', 'Info', 8),
                        ('help', 'Help', 16)):
    put('other/%s.txt' % name, '\r\n'.join('%s %d' % (prefix, i) for i in range(n)).encode('utf-8'))

for t in TRACKS:
    put('mid/%d.mid' % t, midi(60 + t % 12))
put('mid/sound1.mid', midi(72))
