#!/usr/bin/env python3
"""Writes a plain placeholder PNG: one solid shape (a filled square, or with 'disc' a filled circle)
in one colour. Usage: placeholder.py FILE RRGGBB [SIZE] [disc]"""
import struct, sys, zlib

def png(size, rgb, disc):
    c, r = (size - 1) / 2, size / 2 - 1
    rows = []
    for y in range(size):
        row = b'\x00'
        for x in range(size):
            inside = not disc or (x - c) ** 2 + (y - c) ** 2 <= r * r
            row += bytes(rgb) + (b'\xff' if inside else b'\x00')
        rows.append(row)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))

if __name__ == '__main__':
    path, colour = sys.argv[1], sys.argv[2]
    size = int(sys.argv[3]) if len(sys.argv) > 3 else 48
    rgb = [int(colour[i:i + 2], 16) for i in (0, 2, 4)]
    with open(path, 'wb') as f:
        f.write(png(size, rgb, 'disc' in sys.argv[4:]))
