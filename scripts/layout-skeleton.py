#!/usr/bin/env python3
"""Writes a first layout for each R.layout that the given Java files name and src/main/res lacks:
a vertical LinearLayout with just the views the files look up in it (findViewById after the layout's
inflate/setContentView), each of the class it is cast to or assigned to. Review what it writes.
Usage: scripts/layout-skeleton.py [--dry] File.java..."""
import os, re, sys
res = 'src/main/res/layout'
W = {'android.widget', 'android.view', 'android.webkit'}
def fq(name, imports, pkg):
    if '.' in name:
        return name
    if name in imports:
        full = imports[name]
        return name if full.rsplit('.', 1)[0] in W else full
    return name
plan = {}
for path in [a for a in sys.argv[1:] if a.endswith('.java')]:
    text = open(path, encoding='utf-8').read()
    pkg = re.search(r'^package\s+([\w.]+);', text, re.M).group(1)
    imports = {m.group(1).split('.')[-1]: m.group(1) for m in re.finditer(r'^import\s+([\w.]+);', text, re.M)}
    fields = {m.group(2): m.group(1) for m in re.finditer(r'\b([A-Z]\w*)(?:<[^>]*>)?\s+(\w+)\s*[;=,]', text)}
    events = [(m.start(1), 'L', m.group(1)) for m in re.finditer(r'R\.layout\.(\w+)', text)]
    for m in re.finditer(r'(?:\(\s*([A-Z][\w.]*)\s*\)\s*)?(?:(\w+)\s*=\s*)?(?:\(\s*([A-Z][\w.]*)\s*\)\s*)?[\w.()]*?findViewById\(\s*R\.id\.(\w+)\s*\)', text):
        cast = m.group(1) or m.group(3)
        if not cast and m.group(2):
            cast = fields.get(m.group(2))
        events.append((m.start(), 'V', (m.group(4), fq(cast or 'View', imports, pkg))))
    base = 'extends BaseActivity' in text
    for m in re.finditer(r'setContentView\(\s*R\.layout\.(\w+)', text):
        if base and 'tv_title' in text:
            events.append((m.start(1) + 1, 'V', ('tv_title', 'TextView')))
        if base:
            events.append((m.start(1) + 2, 'B', None))
    events.sort()
    current = None
    for _, kind, val in events:
        if kind == 'L':
            current = val
            plan.setdefault(current, {})
        elif kind == 'B' and current:
            plan[current].setdefault('', 'back')
        elif current:
            plan[current].setdefault(val[0], val[1])
for layout, views in sorted(plan.items()):
    out = os.path.join(res, layout + '.xml')
    if os.path.exists(out):
        continue
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"',
             '    android:layout_width="match_parent"', '    android:layout_height="match_parent"',
             '    android:orientation="vertical">']
    for vid, cls in views.items():
        if cls == 'back':  # BaseActivity.back(View) closes the screen
            lines.append('    <TextView\n        android:layout_width="wrap_content"\n        android:layout_height="wrap_content"\n'
                         '        android:onClick="back"\n        android:padding="8dp"\n        android:text="返回" />')
            continue
        fill = re.search(r'(ListView|GridView|RecyclerView|ViewPager|WebView|PDFView|VideoView|PhotoView|PullToRefresh\w*|RichEditor)$', cls)
        height = '0dp"\n        android:layout_weight="1' if fill else 'wrap_content'
        lines.append(f'    <{cls}\n        android:id="@+id/{vid}"\n        android:layout_width="match_parent"\n        android:layout_height="{height}" />')
    lines.append('</LinearLayout>\n')
    print(out, len(views), 'views')
    if '--dry' not in sys.argv:
        os.makedirs(res, exist_ok=True)
        open(out, 'w').write('\n'.join(lines))
