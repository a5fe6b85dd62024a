#!/usr/bin/env python3
"""Writes the placeholder PNGs into src/main/res/drawable (plain shapes, no outside art).
Run from anywhere: python3 tools/make_placeholders.py"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')
SS = 2  # supersampling per axis


def png(name, w, h, px):
    raw = b''.join(b'\0' + bytes(px[y * w * 4:(y + 1) * w * 4]) for y in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(data)


def rgb(c):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255)


def grid(w, h, fn):
    """Rows of bits (supersampled); fn takes u, v in -1..1 (v down)."""
    W, H = w * SS, h * SS
    rows = []
    for y in range(H):
        v = (y + 0.5) / H * 2 - 1
        r = 0
        for x in range(W):
            if fn((x + 0.5) / W * 2 - 1, v):
                r |= 1 << x
        rows.append(r)
    return rows


def erode(rows, n):
    for _ in range(n):
        rows = [r & (r << 1) & (r >> 1) & (rows[i - 1] if i else 0) & (rows[i + 1] if i + 1 < len(rows) else 0)
                for i, r in enumerate(rows)]
    return rows


class Canvas:
    def __init__(self, w, h, bg=None):
        self.w, self.h = w, h
        self.px = bytearray(w * h * 4)
        if bg is not None:
            self.fill(lambda u, v: True, bg)

    def paint(self, rows, color):
        """Composites a bit grid (from grid/erode) in one colour, with coverage as alpha."""
        cr, cg, cb = rgb(color)
        for y in range(self.h):
            rs = rows[y * SS:(y + 1) * SS]
            if not any(rs):
                continue
            for x in range(self.w):
                n = sum(bin((r >> (x * SS)) & ((1 << SS) - 1)).count('1') for r in rs)
                if not n:
                    continue
                a = n / (SS * SS)
                i = (y * self.w + x) * 4
                da = self.px[i + 3] / 255.0
                oa = a + da * (1 - a)
                for k, c in enumerate((cr, cg, cb)):
                    self.px[i + k] = int((c * a + self.px[i + k] * da * (1 - a)) / oa + 0.5)
                self.px[i + 3] = int(oa * 255 + 0.5)

    def fill(self, fn, color):
        self.paint(grid(self.w, self.h, fn), color)

    def save(self, name):
        png(name, self.w, self.h, self.px)


# ---- shape functions (u, v in -1..1) ----
def circle(cx=0, cy=0, r=0.9):
    return lambda u, v: (u - cx) ** 2 + (v - cy) ** 2 <= r * r


def ellipse(cx, cy, rx, ry):
    return lambda u, v: ((u - cx) / rx) ** 2 + ((v - cy) / ry) ** 2 <= 1


def rect(x0, y0, x1, y1):
    return lambda u, v: x0 <= u <= x1 and y0 <= v <= y1


def rounded(r, k=0.85):
    def f(u, v):
        dx, dy = max(abs(u) - (k - r), 0), max(abs(v) - (k - r), 0)
        return abs(u) <= k and abs(v) <= k and dx * dx + dy * dy <= r * r
    return f


def poly(pts):
    def f(u, v):
        inside = False
        j = len(pts) - 1
        for i in range(len(pts)):
            (xi, yi), (xj, yj) = pts[i], pts[j]
            if (yi > v) != (yj > v) and u < (xj - xi) * (v - yi) / (yj - yi) + xi:
                inside = not inside
            j = i
        return inside
    return f


def regular(n, r=0.9, rot=-90, inner=None):
    pts = []
    for i in range(n * (2 if inner else 1)):
        rr = inner if inner and i % 2 else r
        a = math.radians(rot + i * 360.0 / (n * (2 if inner else 1)))
        pts.append((rr * math.cos(a), rr * math.sin(a)))
    return poly(pts)


def union(*fs):
    return lambda u, v: any(f(u, v) for f in fs)


def heart(u, v):
    return union(circle(-0.42, -0.35, 0.46), circle(0.42, -0.35, 0.46),
                 poly([(-0.86, -0.2), (0.86, -0.2), (0, 0.88)]))(u, v)


SHAPES = [
    circle(),                                                       # 1 circle
    rect(-0.85, -0.85, 0.85, 0.85),                                 # 2 square
    rounded(0.35),                                                  # 3 rounded square
    poly([(0, -0.95), (0.95, 0), (0, 0.95), (-0.95, 0)]),           # 4 diamond
    ellipse(0, 0, 0.72, 0.92),                                      # 5 oval (the default shape)
    poly([(0, -0.9), (0.92, 0.75), (-0.92, 0.75)]),                 # 6 triangle
    regular(6, 0.92, 0),                                            # 7 hexagon
    regular(5, 0.95, -90, 0.42),                                    # 8 star
    heart,                                                          # 9 heart
    regular(5, 0.92),                                               # 10 pentagon
    regular(8, 0.92, 22.5),                                         # 11 octagon
    union(rect(-0.3, -0.9, 0.3, 0.9), rect(-0.9, -0.3, 0.9, 0.3)),  # 12 cross
    union(rect(-0.8, -0.85, 0.8, 0.1), poly([(-0.8, 0.1), (0.8, 0.1), (0, 0.92)])),  # 13 shield
    union(circle(0, -0.1, 0.8), rect(-0.8, -0.1, 0.8, 0.9)),        # 14 arch
    lambda u, v: circle(-0.45, 0, 0.95)(u, v) and circle(0.45, 0, 0.95)(u, v),  # 15 lens
]


def main():
    os.makedirs(OUT, exist_ok=True)
    S = 160
    for n, f in enumerate(SHAPES, 1):
        g = grid(S, S, f)
        ring = [a & ~b for a, b in zip(g, erode(g, 6))]
        c = Canvas(S, S); c.paint(g, 0x000000); c.save('shape_%d_mask' % n)
        c = Canvas(S, S); c.paint(ring, 0xFFFFFF); c.save('shape_%d_frame' % n)
        c = Canvas(S, S); c.paint(g, 0x90A4AE); c.paint(ring, 0x37474F); c.save('shape_%d_sample' % n)
    c = Canvas(120, 120); c.fill(circle(0, 0, 1.0), 0x000000); c.save('mask')

    # caller photo placeholders: a person (contact_N) or three people (group_N) on a colour
    person = union(circle(0, -0.28, 0.36), ellipse(0, 0.95, 0.72, 0.62))
    people = union(circle(-0.5, -0.2, 0.24), ellipse(-0.5, 0.55, 0.42, 0.4),
                   circle(0.5, -0.2, 0.24), ellipse(0.5, 0.55, 0.42, 0.4))
    for n, (bg, fg) in enumerate([(0x1E88E5, 0xBBDEFB), (0x00897B, 0xB2DFDB), (0xF4511E, 0xFFCCBC),
                                  (0x8E24AA, 0xE1BEE7), (0x43A047, 0xC8E6C9), (0xD81B60, 0xF8BBD0)], 1):
        c = Canvas(120, 120, bg); c.fill(person, fg); c.save('contact_%d' % n)
        c = Canvas(120, 120, bg); c.fill(people, fg); c.fill(person, 0xFFFFFF); c.save('group_%d' % n)

    # call controls: grey = off, colour = on; the white sign tells the control
    speaker = union(rect(-0.45, -0.2, -0.2, 0.2), poly([(-0.25, -0.2), (0.2, -0.5), (0.2, 0.5), (-0.25, 0.2)]),
                    rect(0.3, -0.3, 0.4, 0.3))
    mic = union(ellipse(0, -0.15, 0.2, 0.4), rect(-0.05, 0.25, 0.05, 0.5), rect(-0.25, 0.45, 0.25, 0.55))
    dot = circle(0, 0, 0.35)
    grey = 0x607D8B
    for name, on, sign in (('speaker', 0x43A047, speaker), ('mute', 0xFB8C00, mic), ('record', 0xE53935, dot)):
        for file, col in (('dcs_%s_selected' % name, on), ('dcs_%s_deselected' % name, grey), ('%s_deselected' % name, grey)):
            c = Canvas(96, 96); c.fill(circle(0, 0, 0.95), col); c.fill(sign, 0xFFFFFF); c.save(file)
    dial = union(*[circle(x, y, 0.1) for x in (-0.35, 0, 0.35) for y in (-0.35, 0, 0.35)])
    more = union(*[circle(0, y, 0.11) for y in (-0.38, 0, 0.38)])
    handset = rect(-0.5, -0.12, 0.5, 0.12)
    for file, col, sign in (('call_accept', 0x43A047, poly([(-0.3, -0.45), (0.5, 0), (-0.3, 0.45)])),
                            ('call_end', 0xE53935, handset), ('call_dialpad', grey, dial), ('call_menu', grey, more)):
        c = Canvas(96, 96); c.fill(circle(0, 0, 0.95), col); c.fill(sign, 0xFFFFFF); c.save(file)

    # theme icons, badges, small navigation signs
    c = Canvas(64, 64); c.fill(rounded(0.3, 0.9), 0x5E35B1); c.fill(circle(0, 0, 0.45), 0xFFFFFF); c.save('icon_theme')
    c = Canvas(64, 64); c.fill(rounded(0.3, 0.9), 0xBDBDBD); c.fill(circle(0, 0, 0.45), 0xEEEEEE); c.save('icon_theme_disable')
    c = Canvas(64, 64); c.fill(heart, 0xE53935); c.save('ic_theme_like')
    c = Canvas(64, 64); c.fill(heart, 0x9E9E9E); c.save('ic_theme_unlike')
    tick = poly([(-0.55, 0), (-0.35, -0.2), (-0.15, 0.05), (0.4, -0.5), (0.6, -0.3), (-0.15, 0.45)])
    c = Canvas(96, 96); c.fill(circle(0, 0, 0.95), 0x43A047); c.fill(tick, 0xFFFFFF); c.save('ic_theme_apply')
    c = Canvas(48, 48); c.fill(rounded(0.4, 0.9), 0x7CB342); c.fill(rect(-0.45, -0.1, 0.45, 0.55), 0xFFFFFF)
    c.fill(ellipse(0, -0.2, 0.45, 0.3), 0xFFFFFF); c.save('ic_android')
    c = Canvas(48, 48); c.fill(rounded(0.3, 0.9), 0x1E88E5); c.fill(rect(-0.5, -0.4, 0.5, 0.4), 0xFFFFFF)
    c.fill(circle(0, 0, 0.22), 0x1E88E5); c.save('badge_photo')
    c = Canvas(48, 48); c.fill(poly([(0, -0.95), (0.95, 0.85), (-0.95, 0.85)]), 0xFFA000)
    c.fill(rect(-0.08, -0.35, 0.08, 0.35), 0xFFFFFF); c.fill(circle(0, 0.58, 0.1), 0xFFFFFF); c.save('badge_warning')
    c = Canvas(360, 200, 0xE0E0E0); c.fill(circle(0, 0, 0.25), 0xBDBDBD); c.save('theme_img_loading_bg')
    for file, f in (('ic_back', poly([(0.6, -0.7), (-0.4, 0), (0.6, 0.7), (0.6, 0.35), (0.1, 0), (0.6, -0.35)])),
                    ('ic_prev', poly([(0.45, -0.7), (-0.45, 0), (0.45, 0.7)])),
                    ('ic_next', poly([(-0.45, -0.7), (0.45, 0), (-0.45, 0.7)])),
                    ('ic_close', union(poly([(-0.7, -0.55), (-0.55, -0.7), (0.7, 0.55), (0.55, 0.7)]),
                                       poly([(0.7, -0.55), (0.55, -0.7), (-0.7, 0.55), (-0.55, 0.7)]))),
                    ('ic_share', union(circle(0.45, -0.5, 0.22), circle(-0.45, 0, 0.22), circle(0.45, 0.5, 0.22),
                                       poly([(0.4, -0.58), (0.5, -0.42), (-0.4, 0.08), (-0.5, -0.08)]),
                                       poly([(-0.5, 0.08), (-0.4, -0.08), (0.5, 0.42), (0.4, 0.58)])))):
        c = Canvas(48, 48); c.fill(f, 0x455A64); c.save(file)


if __name__ == '__main__':
    main()
