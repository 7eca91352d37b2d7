#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources: the packs /2, /9, /10 (sprites and
fonts), /12 (strings), /3 (sound data) and the blob table /0. Missing art is a plain-colour
placeholder: one PNG per palette, so frames and glyphs draw as boxes; sounds are placeholder bytes.

Pack layout (little-endian): short entry count, short chunk count (1), short first id of the chunk
(0), int offsets[count + 1] from the file's start, then the entries; the reader drops each entry's
first byte. Sprite entry layout: see Font.java."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def pack(entries):
    offsets, body = [], b''
    start = 6 + 4 * (len(entries) + 1)
    for e in entries:
        offsets.append(start + len(body))
        body += b'\0' + e if e is not None else b''
    offsets.append(start + len(body))
    return struct.pack('<hhh', len(entries), 1, 0) + struct.pack('<%di' % len(offsets), *offsets) + body


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def sprite(colours, frames, anims=()):
    """frames: (w, h, offX, offY, rects), all cut from the sheet's top left."""
    out = bytes([len(colours)])
    for c in colours:
        p = png(max(f[0] for f in frames), max(f[1] for f in frames), ((c >> 16) & 255, (c >> 8) & 255, c & 255))
        out += struct.pack('<H', len(p)) + p
    out += struct.pack('<H', len(frames))
    for w, h, ox, oy, rects in frames:
        out += struct.pack('<6h', 0, 0, w, h, ox, oy) + bytes([len(rects)])
        out += b''.join(struct.pack('<4h', *r) for r in rects)
    out += bytes([len(anims)])
    for a in anims:
        out += bytes([len(a)]) + b''.join(bytes(step) for step in a)
    return out


def box(w, h, ox=0, oy=0, rects=()):
    return (w, h, ox, oy, list(rects))


def text_font(colour, cap, low, narrow):
    return sprite([colour], [box(*cap), box(*low), box(*narrow)])


def glyph_map():
    glyphs = []
    for c in range(128):
        ch = chr(c)
        if c <= 32:
            glyphs.append(-1)
        elif ch in "il.,:;!'|":
            glyphs.append(2)
        elif ch.islower():
            glyphs.append(1)
        else:
            glyphs.append(0)
    return bytes([0x11, len(glyphs)]) + struct.pack('<%dh' % len(glyphs), *glyphs)


def strings(table):
    count = max(table) + 1
    data, ends = b'', []
    for i in range(count):
        data += table.get(i, '').encode('utf-8')
        ends.append(len(data))
    return struct.pack('<i', count) + struct.pack('<%di' % count, *ends) + data


STRINGS = {
    21: 'Stats', 25: 'Quit the game?', 53: '5: details',
    28: 'First steps', 29: 'Sharp eye', 30: 'Quick find', 31: 'Collector', 32: 'Night owl', 33: 'All done',
    101: 'Turn the sound on?', 102: 'Yes', 103: 'No', 119: 'New', 122: 'Achievements',
    135: 'Press any key', 140: 'Welcome',
    142: 'Help', 143: 'About', 144: 'Options', 145: 'Exit',
    150: 'Move with 2 and 8 or the arrows. 5 chooses.',
    151: 'The right soft key goes back.',
    152: 'Achievements and Stats keep what you have done.',
    153: 'A phone game. Version ',
    160: 'Sound: on', 161: 'Sound: off', 162: 'Back',
    170: 'Best score', 171: 'Best time', 172: 'Earned',
}


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    write('2', pack([text_font(0xB03000, (5, 7), (4, 5), (1, 7)),
                     text_font(0x202020, (4, 6), (3, 4), (1, 6)),
                     glyph_map()]))
    tiles = [box(8, 8)] * 57
    tiles[19] = box(22, 22)
    tiles[56] = box(14, 14, 4, 4)
    tiles[20:26] = [box(16, 16, 0, 0, [(0, 0, 16, 16), (2, 3, 10, 8)])] * 6
    menu = [box(8, 8)] * 18
    menu[9] = box(110, 88, -55, 0)
    menu[10] = box(120, 100, -60, 0)
    menu[13] = box(36, 13, -18, -34)
    menu[17] = box(12, 12)
    write('9', pack([None, None, None,
                     sprite([0xE0A030], tiles),
                     sprite([0xF0F040], [box(8, 8)] * 3),
                     sprite([0x40C040], [box(7, 7)] * 4 + [box(7, 7), box(7, 2, 0, 3)]),
                     sprite([0xF0E0B0], menu)]))
    write('10', pack([sprite([0xC0C0C0], [box(14, 9)] * 13),
                      sprite([0xFFFFFF, 0xF0F040], [box(7, 4, -3, 0), box(7, 4, -3, 0), box(5, 3, -2, 0), box(5, 3, -2, 0)],
                             [[(0, 3), (2, 3)], [(1, 3), (3, 3)]])]))
    write('12', pack([strings(STRINGS)]))
    write('3', pack([bytes(16) if i in (2, 8, 10, 11, 20, 21, 22, 30) else None for i in range(35)]))
    write('0', bytes([1, 4, 0, 0, 0, 0]))


if __name__ == '__main__':
    main()
