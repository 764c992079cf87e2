#!/usr/bin/env python3
"""Writes the game's placeholder art and its level file into src/main/resources.

The art is blank placeholders of the sizes the code needs: flat boxes, one colour per image
(strips cut into equal cells); font strips hold one plain box per glyph. maps.bas holds
5 planets x 15 levels in the layout GameScreen.loadLevel reads, made from a fixed seed.
Run from the project folder: python3 tools/make_resources.py
"""
import random, struct, zlib

OUT = 'src/main/resources/'

def png(name, w, h, pixel):
    rows = b''.join(b'\0' + b''.join(struct.pack('>I', pixel(x, y) & 0xFFFFFFFF) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    with open(OUT + name + '.png', 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

def rgba(rgb, a=255):
    return (rgb << 8) | a

def strip(name, colours, cw, h, alpha=255, outline=False):
    """one flat box per cell; colours holds one colour per cell"""
    def pixel(x, y):
        if outline and (x % cw == cw - 1 or y == h - 1):
            return rgba(0x000000)
        return rgba(colours[x // cw], alpha)
    png(name, cw * len(colours), h, pixel)

def flat(name, w, h, rgb, alpha=255):
    png(name, w, h, lambda x, y: rgba(rgb, alpha))

def font(name, cw, h):
    png(name, 112 * cw, h, lambda x, y: rgba(0xFFFFFF) if x % cw < cw - 1 and y < h - 1 else 0)

def frame(name, styles, c):
    """three 3x3-sliceable frames: a border of c px around a dark middle"""
    def pixel(x, y):
        cx = x % (3 * c)
        border = cx < c or cx >= 2 * c or y < c or y >= 2 * c
        return rgba(styles[x // (3 * c)]) if border else rgba(0x101828, 220)
    png(name, 9 * c, 3 * c, pixel)

strip('bricks', [0xD03030, 0x30B040, 0x3060D0, 0x808080, 0xE08020, 0xB06010, 0x9040C0], 12, 6, outline=True)
png('expMask', 84, 6, lambda x, y: rgba(0xFFFFFF, 255 * (6 - x // 12) // 7))
strip('bickWeirdoAnim', [0xE0E030] * 5, 12, 6, outline=True)
strip('brickShootingAnim', [0xF060B0] * 3, 12, 6, outline=True)
strip('brickArmoredAnim', [0xE08020] * 4, 12, 6, outline=True)
strip('brickRegularAnim', [0xFFFFFF] * 5, 12, 6, alpha=90)
strip('expFlash', [0xFFFFFF] * 4, 14, 8, alpha=120)
strip('explosion', [0xFF9020] * 8, 16, 16, alpha=140)
strip('ball', [0xFFFFFF, 0x60F0FF, 0x4080FF], 6, 6)
strip('ballFire', [0xFF8000] * 4, 6, 6)
flat('racket', 26, 5, 0xC0C0C0)
strip('racketLight', [0xFFFFFF] * 4, 26, 5)
strip('racketFire', [0xFFE040] * 7, 6, 6)
flat('racketFireDesk', 4, 3, 0xFF4040)
flat('racketBullet', 2, 4, 0xFFE040)
strip('fallDop', [0x40D060] * 8, 14, 7, outline=True)
strip('fallPrze', [0xE04040] * 7, 16, 7, outline=True)
strip('sight', [0xFFFFFF] * 5, 3, 3)
strip('sship', [0xF0F0F0] * 5, 16, 10)
strip('shopCoins', [0xF0D020, 0x40E0F0], 8, 8)
strip('stars', [0x606060, 0xF0D020], 8, 8)
flat('time', 40, 4, 0x40E040)
flat('shield', 120, 3, 0x40E0F0)
flat('menuSel', 4, 8, 0xF0D020)
png('db', 24, 12, lambda x, y: rgba(0x203860) if 0 < y < 11 and 0 < x < 23 else rgba(0x6090D0))
frame('chrome', [0x4070C0, 0xF0D020, 0x8090A0], 3)
flat('map', 300, 160, 0x0A1430)
flat('mapAcc', 3, 3, 0xFFFFFF)
flat('mapIndicatorM', 8, 12, 0xF0D020)
flat('mapIndicatorD', 2, 2, 0xF0D020)
for i, c in enumerate([0x101830, 0x182010, 0x201018, 0x201810, 0x101010]):
    flat('bck%d' % i, 128, 160, c)
flat('mBck', 128, 160, 0x0C1028)
flat('splash', 128, 160, 0x303040)
flat('shopBck', 128, 160, 0x141C30)
flat('shopTop', 128, 19, 0x303850)
font('font', 5, 7)
font('fontS', 4, 5)
font('fontB', 6, 8)

# maps.bas: 2 header bytes; per planet a 4-byte little-endian size, 4 bytes, its levels; per level
# a 4-byte size, the 4-byte time limit in ms (0x7FFFFFFF none), a 4-byte length, 100 brick bytes
rnd = random.Random(1)
le = lambda v: struct.pack('<I', v)
planets = b''
for p in range(5):
    levels = b''
    for l in range(15):
        d = p * 15 + l                       # 0..74, harder further on
        rows = min(9, 3 + d // 8)
        grid = []
        for r in range(10):
            for c in range(10):
                if r >= rows or (d > 4 and rnd.random() < 0.12):
                    grid.append(-1)
                    continue
                roll = rnd.random() * 100
                if roll < d * 0.4:
                    t = 4                    # three hits
                elif roll < d * 0.6:
                    t = 10                   # weirdo
                elif p >= 1 and roll < d * 0.7:
                    t = 11                   # shooter
                elif p >= 2 and roll < d * 0.75:
                    t = 3                    # indestructible
                else:
                    t = r % 3                # normal
                grid.append(t)
        if p >= 3:                           # two regenerating bricks
            grid[rows * 10 - 3] = grid[rows * 10 - 8] = 6
        limit = 150000 - p * 15000 if l % 5 == 4 else 0x7FFFFFFF
        body = le(limit) + le(100) + bytes(b & 0xFF for b in grid)
        levels += le(len(body)) + body
    block = le(p) + levels
    planets += le(len(block)) + block
with open(OUT + 'maps.bas', 'wb') as f:
    f.write(bytes([1, 5]) + planets)
