#!/usr/bin/env python3
"""Writes the placeholder PNGs into src/main/res/drawable: one solid shape in one colour each, on
transparent pixels. Run from anywhere: python3 tools/make_placeholders.py"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')


def save(name, w, h, f, color):
    """Pixels whose centre (u, v in -1..1, v down) is inside f get color, the rest stay clear."""
    rgba = bytes(((color >> 16) & 255, (color >> 8) & 255, color & 255, 255))
    rows = b''
    for y in range(h):
        v = (y + 0.5) / h * 2 - 1
        rows += b'\0' + b''.join(rgba if f((x + 0.5) / w * 2 - 1, v) else b'\0\0\0\0' for x in range(w))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(os.path.join(OUT, name + '.png'), 'wb') as out:
        out.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                  + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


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


def outline(f, d=0.075):
    """The band of f within d of its edge (checked at 8 points around each pixel)."""
    return lambda u, v: f(u, v) and not all(
        f(u + d * math.cos(a * math.pi / 4), v + d * math.sin(a * math.pi / 4)) for a in range(8))


FULL = rect(-1, -1, 1, 1)

# the 15 PIP shapes; mask, frame and sample of shape N are all drawn from SHAPES[N - 1]
SHAPES = [
    circle(),                                                       # 1 circle
    rect(-0.85, -0.85, 0.85, 0.85),                                 # 2 square
    rounded(0.35),                                                  # 3 rounded square
    poly([(0, -0.95), (0.95, 0), (0, 0.95), (-0.95, 0)]),           # 4 diamond
    ellipse(0, 0, 0.72, 0.92),                                      # 5 oval (the default shape)
    poly([(0, -0.9), (0.92, 0.75), (-0.92, 0.75)]),                 # 6 triangle
    regular(6, 0.92, 0),                                            # 7 hexagon
    regular(5, 0.95, -90, 0.42),                                    # 8 star
    union(circle(-0.42, -0.35, 0.46), circle(0.42, -0.35, 0.46),
          poly([(-0.86, -0.2), (0.86, -0.2), (0, 0.88)])),          # 9 heart
    regular(5, 0.92),                                               # 10 pentagon
    regular(8, 0.92, 22.5),                                         # 11 octagon
    union(rect(-0.3, -0.9, 0.3, 0.9), rect(-0.9, -0.3, 0.9, 0.3)),  # 12 cross
    union(rect(-0.8, -0.85, 0.8, 0.1), poly([(-0.8, 0.1), (0.8, 0.1), (0, 0.92)])),  # 13 shield
    union(circle(0, -0.1, 0.8), rect(-0.8, -0.1, 0.8, 0.9)),        # 14 arch
    lambda u, v: circle(-0.45, 0, 0.95)(u, v) and circle(0.45, 0, 0.95)(u, v),  # 15 lens
]

# name: (size, shape, colour). Side by side shown things and a control's states differ in colour.
ICONS = {
    # caller photo placeholders: contacts fill the picture, groups are rounded squares
    'contact_1': (120, FULL, 0x1E88E5), 'contact_2': (120, FULL, 0x00897B),
    'contact_3': (120, FULL, 0xF4511E), 'contact_4': (120, FULL, 0x8E24AA),
    'contact_5': (120, FULL, 0x43A047), 'contact_6': (120, FULL, 0xD81B60),
    'group_1': (120, rounded(0.3, 0.95), 0x3949AB), 'group_2': (120, rounded(0.3, 0.95), 0x00ACC1),
    'group_3': (120, rounded(0.3, 0.95), 0xFFB300), 'group_4': (120, rounded(0.3, 0.95), 0x6D4C41),
    'group_5': (120, rounded(0.3, 0.95), 0x7CB342), 'group_6': (120, rounded(0.3, 0.95), 0x546E7A),
    # call controls: on in colour, off in grey
    'dcs_speaker_selected': (96, circle(), 0x43A047), 'dcs_speaker_deselected': (96, circle(), 0x607D8B),
    'speaker_deselected': (96, circle(), 0x607D8B),
    'dcs_mute_selected': (96, circle(), 0xFB8C00), 'dcs_mute_deselected': (96, circle(), 0x607D8B),
    'mute_deselected': (96, circle(), 0x607D8B),
    'dcs_record_selected': (96, circle(), 0x8E24AA), 'dcs_record_deselected': (96, circle(), 0x607D8B),
    'record_deselected': (96, circle(), 0x607D8B),
    'call_accept': (96, circle(), 0x43A047), 'call_end': (96, circle(), 0xE53935),
    'call_dialpad': (96, circle(), 0x1E88E5), 'call_menu': (96, circle(), 0x90A4AE),
    # theme icons and list badges
    'icon_theme': (64, rounded(0.3), 0x5E35B1), 'icon_theme_disable': (64, rounded(0.3), 0xBDBDBD),
    'ic_theme_like': (64, circle(), 0xE53935), 'ic_theme_unlike': (64, circle(), 0x9E9E9E),
    'ic_theme_apply': (96, circle(), 0x43A047),
    'badge_photo': (48, rect(-0.85, -0.85, 0.85, 0.85), 0x1E88E5),
    'badge_warning': (48, circle(), 0xFFA000),
    'ic_android': (48, rounded(0.3), 0x7CB342),
    # dialog buttons, each with its word in the layout
    'ic_back': (48, circle(), 0x455A64), 'ic_close': (48, circle(), 0x455A64),
    'ic_prev': (48, circle(), 0x455A64), 'ic_next': (48, circle(), 0x455A64),
    'ic_share': (48, circle(), 0x1E88E5),
}


def main():
    os.makedirs(OUT, exist_ok=True)
    S = 160
    for n, f in enumerate(SHAPES, 1):
        save('shape_%d_mask' % n, S, S, f, 0x000000)
        save('shape_%d_frame' % n, S, S, outline(f), 0xFFFFFF)
        save('shape_%d_sample' % n, S, S, f, 0x78909C)
    save('mask', 120, 120, circle(0, 0, 1.0), 0x000000)
    for name, (size, f, color) in ICONS.items():
        save(name, size, size, f, color)
    save('theme_img_loading_bg', 360, 200, FULL, 0xE0E0E0)


if __name__ == '__main__':
    main()
