#!/usr/bin/env python3
"""Lists the R.<type>.<name> that the given Java files use and src/main/res does not define.
Usage: scripts/missing-res.py File.java..."""
import os, re, sys
defined = set()
for d, _, fs in os.walk('src/main/res'):
    kind = os.path.basename(d).split('-')[0]
    for f in fs:
        p = os.path.join(d, f)
        text = open(p, encoding='utf-8', errors='replace').read()
        if kind == 'values':
            for m in re.finditer(r'<(string|color|dimen|array|string-array|integer-array|style|item|declare-styleable|attr|integer|bool|plurals)\b[^>]*\bname="([^"]+)"(?:[^>]*type="(\w+)")?', text):
                t = m.group(3) or {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(m.group(1), m.group(1))
                defined.add((t, m.group(2).replace('.', '_')))
                if m.group(1) == 'declare-styleable':
                    for a in re.finditer(r'<attr name="([\w:]+)"', text[m.end():text.find('</declare-styleable>', m.end())]):
                        defined.add(('styleable', m.group(2) + '_' + a.group(1).replace(':', '_')))
        else:
            defined.add((kind, os.path.splitext(os.path.splitext(f)[0])[0]))
        for m in re.finditer(r'@\+id/(\w+)', text):
            defined.add(('id', m.group(1)))
used = {}
for path in sys.argv[1:]:
    for m in re.finditer(r'\bR\.(\w+)\.(\w+)', open(path, encoding='utf-8').read()):
        used.setdefault((m.group(1), m.group(2)), path)
for (t, n), p in sorted(used.items()):
    if (t, n) not in defined:
        print(f'{t} {n}  ({os.path.basename(p)})')
