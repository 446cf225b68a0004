#!/usr/bin/env python3
"""Writes the plain placeholder images: one solid-colour PNG per name (name:RRGGBB:width:height)."""
import struct, sys, zlib

def png(path, rgb, w, h):
    row = b"\0" + bytes.fromhex(rgb) * w
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))

for spec in sys.argv[2:]:
    name, rgb, w, h = spec.split(":")
    png(f"{sys.argv[1]}/{name}.png", rgb, int(w), int(h))
