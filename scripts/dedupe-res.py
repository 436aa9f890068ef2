#!/usr/bin/env python3
"""After merging parts: keeps one definition of each resource. A drawable given both as PNG and as
XML keeps the PNG; a name defined in several values files keeps the first (files in name order)."""
import os, re
res = 'src/main/res'
for d in sorted(os.listdir(res)):
    path = os.path.join(res, d)
    if d.startswith('values'):
        seen = {}
        for f in sorted(os.listdir(path)):
            p = os.path.join(path, f)
            text = open(p, encoding='utf-8').read()
            def keep(m):
                tag, name = m.group(1), m.group(2)
                t = re.search(r'type="(\w+)"', m.group(0))
                kind = t.group(1) if tag == 'item' and t else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if (kind, name) in seen:
                    print(f'{p}: {kind} {name} (kept in {seen[(kind, name)]})')
                    return ''
                seen[(kind, name)] = f
                return m.group(0)
            new = re.sub(r'[ \t]*<(string|color|dimen|string-array|integer-array|array|style|item|declare-styleable|integer|bool)\b[^>]*\bname="([^"]+)"[^>]*?(?:/>|>.*?</\1>)[ \t]*\n?',
                         keep, text, flags=re.S)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)
    else:
        names = {}
        for f in sorted(os.listdir(path)):
            names.setdefault(f.split('.')[0], []).append(f)
        for n, fs in names.items():
            if len(fs) > 1:
                keep = [f for f in fs if f.endswith('.png')][:1] or fs[:1]
                for f in fs:
                    if f not in keep:
                        print(f'{path}/{f} (kept {keep[0]})')
                        os.remove(os.path.join(path, f))
