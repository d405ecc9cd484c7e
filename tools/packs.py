#!/usr/bin/env python3
"""Writes the four resource packs src/main/resources/1..4 (jar-root names "1".."4") with
blank placeholder art: every sprite rect is one flat colour of the size the code assumes.

Run from the project root:  python3 tools/packs.py

Pack (read by GameScreen loadResources): u16 LE count N, N x u32 LE offsets, then the data;
entry i spans offset i to offset i+1, so entries 0..N-2 are readable.
  /1 N=7:  0 font sheet, 1 banner font sheet, 2 splash sheet, 3 title PNG 130x130,
           4 loading sheet, 5 string table (646 NUL-terminated strings from tools/strings.txt,
           line k = id k, a two-character \\n in a line is a line break; missing lines are empty)
  /2 N=29: 0 cards, 1 chip piles, 2 HUD, 3 table markers, 4 intro figure, 5-11 small portraits,
           12 suits, 13 ranks, 14-20 avatars, 21 human avatar, 22-24 table PNGs 130x130,
           25-27 table label sheets
  /3 N=11: 0 club overlay, 1 club background, 2 club piles, 3-9 large portraits
  /4 N=17: 16 Standard MIDI files, format 0, a few notes each (track 7 the shortest)
Sheet layout: see the comment at the top of src/main/java/Sprite.java.
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
CLEAR = 0x00000000


def sheet(rects, anims, palettes, colour=lambda r: 1 + r % 3):
    """rects: (x, y, w, h); anims: lists of (rect, duration, dx, dy); palettes: ARGB lists of
    equal length; colour(r): the palette index rect r is filled with."""
    out = struct.pack('<H', len(rects))
    for x, y, w, h in rects:
        out += struct.pack('<bbBB', x, y, w, h)
    frames = [f for a in anims for f in a]
    out += struct.pack('<H', len(frames))
    for rect, duration, dx, dy in frames:
        out += struct.pack('<5h', rect, duration, dx, dy, 0)
    out += struct.pack('<H', len(anims))
    start = 0
    for a in anims:
        out += struct.pack('<H', start)
        start += len(a)
    out += struct.pack('<HBB', start, len(palettes), len(palettes[0]))
    for p in palettes:
        out += struct.pack('<%dI' % len(p), *p)
    for r, (x, y, w, h) in enumerate(rects):
        out += bytes([colour(r)]) * (w * h)
    return out


def png(w, h, rgb):
    """An opaque flat-colour PNG (colour type 2, 8 bits)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi(notes, program):
    """Format 0, one track: tempo, program change, then (note, ticks) pairs."""
    ev = b'\x00\xff\x51\x03\x07\xa1\x20' + bytes([0, 0xc0, program])
    for note, ticks in notes:
        ev += bytes([0, 0x90, note, 100, ticks, 0x80, note, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def pack(name, entries):
    # the last offset only marks the end, so N = entries + 1
    offsets, pos = [], 0
    for e in entries + [b'']:
        offsets.append(pos)
        pos += len(e)
    assert all(entries), name
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(struct.pack('<H%dI' % len(offsets), len(offsets), *offsets) + b''.join(entries))
    print('%s: N=%d, %d bytes' % (name, len(offsets), 2 + 4 * len(offsets) + pos))


def flat(colours):
    return [[CLEAR] + colours]


def grey(c):
    v = ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) // 3
    return 0xff000000 | v << 16 | v << 8 | v


def loop(rect, frames, duration=1, dx=0, dy=0):
    return [(rect, duration, dx, dy)] * frames


BASE = [0xffd0d0d0, 0xff3060c0, 0xffc09030]


def font(w, h):
    # rect c - 32 for ASCII 32..127: space is an advance only, DEL is empty
    rects = [(0, 0, 3, 0)] + [(0, 0, w, h)] * 94 + [(0, 0, 0, 0)]
    # palettes 0 normal, 1, 2 HUD, 3 grey, 4 highlight, 5 red, 6 black (card labels)
    ink = [0xffffffff, 0xffffe060, 0xffc0ffc0, 0xff909090, 0xffffff00, 0xffd00000, 0xff000000]
    return sheet(rects, [loop(0, 1)], [[CLEAR, c] for c in ink], lambda r: 1)


def strings():
    path = os.path.join(ROOT, 'tools', 'strings.txt')
    lines = open(path, encoding='utf-8').read().split('\n') if os.path.exists(path) else []
    lines = [l.rstrip('\r').replace('\\n', '\n') for l in lines][:646]
    lines += [''] * (646 - len(lines))
    # GameScreen getString decodes with the platform default charset: keep the text ASCII
    data = b''.join(l.encode('utf-8') + b'\0' for l in lines)
    assert len(data) < 65536  # getString's offsets are 16-bit
    if any(ord(c) > 127 for l in lines for c in l):
        print('warning: tools/strings.txt holds non-ASCII text')
    return data


def pack1():
    centred = lambda w, h: (-(w // 2), -(h // 2), w, h)
    splash = sheet([centred(60, 40)] * 10, [[(r, 1, 0, 0) for r in range(10)]], flat(BASE))
    loading = sheet([centred(40, 40)] * 15, [[(r, 1, 0, 0) for r in range(15)]], flat(BASE))
    return [font(5, 7), font(6, 8), splash, png(130, 130, 0x204020), loading, strings()]


def pack2():
    # cards: 0-9 club cards 23x17, 10-15 table cards 14x21 (13 face-up, 14 greyed, 15 back),
    # 16-19 the dealing boxes: club flop 69x17, club card 23x17, table flop 45x22, table card 15x22
    cards = sheet([(0, 0, 23, 17)] * 10 + [(0, 0, 14, 21)] * 6
                  + [(0, 0, 69, 17), (0, 0, 23, 17), (0, 0, 45, 22), (0, 0, 15, 22)],
                  [loop(16, 4, 2), loop(17, 4, 2), loop(17, 4, 2),
                   loop(18, 4, 2), loop(19, 4, 2), loop(19, 4, 2)], flat(BASE))
    piles = sheet([(0, 0, 20, 16)] * 6, [loop(0, 1)], flat(BASE))
    # HUD: 0 pot chip, 1 corner icon, 2-9 tab icons, 10-15 win loop, 16-17 +/-, 18 meter base,
    # 19-20 meter pips, 21 bet panel, 22-23 markers (anim 0: 10 frames, inside 16x26 at -8,-13)
    hud = sheet([(0, 0, 5, 5), (0, 0, 10, 10)] + [(0, 0, 31, 14)] * 8 + [(0, 0, 94, 30)] * 6
                + [(0, 0, 8, 8)] * 2 + [(0, 0, 22, 8)] + [(0, 0, 6, 8)] * 2 + [(0, 0, 130, 40)]
                + [(-6, -6, 12, 12), (-5, -5, 10, 10)],
                [[(22 + k % 2, 1, 0, 0) for k in range(10)]], flat(BASE))
    # table markers: 0-3 hole cards (2, 3 greyed), 4-7 stack markers, 8-12 tutorial arrows
    markers = sheet([(0, 0, 14, 20)] * 4 + [(0, 0, 8, 8)] * 9, [loop(0, 1)], flat(BASE))
    figure = sheet([(-20, -30, 40, 60)], [loop(0, 1)], flat(BASE))
    small = sheet([(0, 0, 28, 32)] * 6, [loop(0, 1)], flat(BASE))
    suits = sheet([(0, 0, 7, 7)] * 4, [loop(0, 1)], [[CLEAR, 0xffd00000, 0xff000000]] * 2,
                  lambda r: 1 if r < 2 else 2)
    ranks = sheet([(0, 0, 7, 7)] * 13, [loop(0, 1)], [[CLEAR, 0xff000000], [CLEAR, 0xffd00000]],
                  lambda r: 1)
    # avatars: 0 the seat figure; 1-3 fold/check/bet bubbles for anims 0-2; palette 1 greyed
    avatar = sheet([(0, 0, 24, 32)] + [(0, -14, 20, 12)] * 3,
                   [loop(1, 6, 2), loop(2, 6, 2), loop(3, 6, 2)],
                   [[CLEAR] + BASE, [CLEAR] + [grey(c) for c in BASE]])
    tables = [png(130, 130, c) for c in (0x106020, 0x103060, 0x601010)]
    labels = sheet([(0, 0, 30, 8)] * 4, [loop(0, 1)], flat(BASE))
    return ([cards, piles, hud, markers, figure] + [small] * 7 + [suits, ranks]
            + [avatar] * 8 + tables + [labels] * 3)


def pack3():
    # club overlay: 0 hand panel, 1-2 empty panel, 3-4 spare, 5-6 dealer button, 7-8 greyed
    # hole cards, 9-21 spare; 22-23 and anim 0 as in the HUD sheet, should it stand in for it
    overlay = sheet([(0, 0, 120, 18), (0, 0, 130, 18), (0, 0, 130, 18), (0, 0, 10, 10),
                     (0, 0, 10, 10), (0, 0, 8, 8), (0, 0, 8, 8), (0, 0, 14, 18), (0, 0, 14, 18)]
                    + [(0, 0, 10, 10)] * 13 + [(-6, -6, 12, 12), (-5, -5, 10, 10)],
                    [[(22 + k % 2, 1, 0, 0) for k in range(10)]], flat(BASE))
    background = sheet([(0, 0, 130, 130)], [loop(0, 1)], flat([0xff104020]))
    piles = sheet([(0, 0, 20, 16)] * 5, [loop(0, 1)], flat(BASE))
    # large portraits: 0 normal, 1 flagged, 2-3 spare, 4 level intro, 5 gallery (h <= 50,
    # centred on x), 6 speech bubble for the 16 anims
    large = sheet([(0, 0, 56, 80)] * 5 + [(-20, 0, 40, 48), (0, -22, 50, 20)],
                  [loop(6, 6, 3)] * 16, flat(BASE))
    return [overlay, background, piles] + [large] * 7


def pack4():
    tracks = []
    for t in range(16):
        if t == 7:
            notes = [(72, 24)]
        else:
            notes = [(60 + (t * 5 + k * 4) % 24, 48) for k in range(3 + t % 3)]
        tracks.append(midi(notes, t % 8))
    return tracks


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, entries in (('1', pack1()), ('2', pack2()), ('3', pack3()), ('4', pack4())):
        pack(name, entries)
