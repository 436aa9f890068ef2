#!/usr/bin/env python3
"""Lists the app's activities, services and receivers (classes of the build that extend one, through
any chain of project classes) into AndroidManifest.xml between the COMPONENTS markers."""
import os, re
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
pom = open('pom.xml').read()
excluded = set(re.findall(r'<exclude>([^<]+\.java)</exclude>', pom))
parent, names = {}, {}
for src in ['src/main/java', 'stubs/src/main/java']:
    for d, _, fs in os.walk(src):
        for f in fs:
            if not f.endswith('.java'):
                continue
            rel = os.path.relpath(os.path.join(d, f), src)
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            pkg = re.search(r'^package\s+([\w.]+);', text, re.M)
            m = re.search(r'public\s+(?:abstract\s+)?class\s+' + f[:-5] + r'\b[^{]*?extends\s+([\w.]+)', text)
            if not pkg or not m:
                continue
            fq = pkg.group(1) + '.' + f[:-5]
            sup = m.group(1)
            imp = re.search(r'^import\s+([\w.]*\.' + re.escape(sup.split('.')[-1]) + r');', text, re.M)
            parent[fq] = sup if '.' in sup else (imp.group(1) if imp else pkg.group(1) + '.' + sup)
            abstract = re.search(r'public\s+abstract\s+class\s+' + f[:-5] + r'\b', text)
            if src == 'src/main/java' and rel not in excluded and not abstract:
                names[fq] = True
kinds = {'activity': ('android.app.Activity', 'android.support.v4.app.FragmentActivity',
                      'android.app.ListActivity', 'android.app.TabActivity', 'android.app.ActivityGroup',
                      'android.app.ExpandableListActivity', 'android.preference.PreferenceActivity'),
         'service': ('android.app.Service', 'android.app.IntentService'),
         'receiver': ('android.content.BroadcastReceiver',)}
def kind(c):
    seen = 0
    while c and seen < 30:
        for k, bases in kinds.items():
            if c in bases:
                return k
        c = parent.get(c); seen += 1
lines = []
for fq in sorted(names):
    k = kind(fq)
    if k and '$' not in fq:
        lines.append(f'        <{k} android:name="{fq}" />' if fq != 'com.altetro.rebirth.activity.LoginActivity' else None)
lines = [l for l in lines if l]
man = open('src/main/AndroidManifest.xml').read()
a = man.index('<!-- COMPONENTS -->') + len('<!-- COMPONENTS -->')
b = man.index('<!-- /COMPONENTS -->')
man = man[:a] + '\n' + '\n'.join(lines) + '\n        ' + man[b:]
open('src/main/AndroidManifest.xml', 'w').write(man)
print(len(lines), 'components')
