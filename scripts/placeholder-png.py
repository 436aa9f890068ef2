#!/usr/bin/env python3
"""Writes placeholder drawables: a small PNG of one solid shape each.
Usage: scripts/placeholder-png.py RRGGBB[:circle|:rect] name... (into src/main/res/drawable, 48x48)"""
import os, struct, sys, zlib
def png(path, rgb, circle, size=48):
    r, g, b = (int(rgb[i:i + 2], 16) for i in (0, 2, 4))
    rows = []
    c = (size - 1) / 2
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            inside = not circle or (x - c) ** 2 + (y - c) ** 2 <= (size / 2) ** 2
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
    data += chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
spec = sys.argv[1].split(':')
os.makedirs('src/main/res/drawable', exist_ok=True)
for name in sys.argv[2:]:
    png(f'src/main/res/drawable/{name}.png', spec[0], len(spec) > 1 and spec[1] == 'circle')
