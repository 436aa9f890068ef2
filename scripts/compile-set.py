#!/usr/bin/env python3
"""Finds which source files compile: javac over all of them, drop each file with an error of its
own, again until none is left; then writes the dropped files into pom.xml's exclusion list.
Run after `mvn -q generate-sources` (which unpacks the AARs' classes into target/aar-classes).
Usage: scripts/compile-set.py [--dry] ; prints the files left out.
       scripts/compile-set.py --report PATH... ; one pass over all files, the errors of files under PATH."""
import os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
roots = ['src/main/java', 'stubs/src/main/java', 'target/generated-sources/r']
files = []
for r in roots:
    for d, _, fs in os.walk(r):
        files += [os.path.join(d, f) for f in fs if f.endswith('.java')]
if not os.path.exists('target/cp.txt'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=target/cp.txt'], check=True)
cp = open('target/cp.txt').read().strip() + ':target/aar-classes'
out = os.path.join(root, 'target/compile-set-out')


def fixpoint(files, cp, out, report=False):
    included = set(files)
    while True:
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(root, 'target/compile-set-args'), 'w') as f:
            f.write('\n'.join(sorted(included)))
        p = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8', '-proc:none',
                            '-d', out, '-cp', cp, '@' + os.path.join(root, 'target/compile-set-args')], capture_output=True, text=True)
        bad = set()
        for line in p.stderr.splitlines():
            m = re.match(r'^(\S+\.java):\d+: error:', line)
            if m:
                bad.add(os.path.relpath(m.group(1), root))
        bad &= included
        if report:
            want = sys.argv[sys.argv.index('--report') + 1:]
            blocks = []
            for l in p.stderr.split('\n'):
                if re.match(r'^(\S+\.java):\d+: error:', l): blocks.append([l])
                elif blocks and not re.match(r'^\d+ errors?$', l): blocks[-1].append(l)
            mine = [b for b in blocks if any(w in b[0].split(':')[0] for w in want)]
            print('\n'.join('\n'.join(b) for b in mine))
            print(f'{len(mine)} errors in {len({b[0].split(":")[0] for b in mine})} files', file=sys.stderr)
            sys.exit(0)
        if not bad:
            if p.returncode != 0:
                print(p.stderr[-3000:]); sys.exit(1)
            return included
        print(f'{len(included)} files, {len(bad)} with errors', file=sys.stderr)
        included -= bad


included = fixpoint(files, cp, out, '--report' in sys.argv)
# then the tests (and the server stand-in), against the main classes that compile
tfiles = []
for r in ['src/test/java', 'stubs/server/java']:
    for d, _, fs in os.walk(r):
        tfiles += [os.path.join(d, f) for f in fs if f.endswith('.java')]
if not os.path.exists('target/test-cp.txt'):
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=test',
                    '-Dmdep.outputFile=target/test-cp.txt'], check=True)
tincluded = fixpoint(tfiles, open('target/test-cp.txt').read().strip() + ':' + out + ':target/aar-classes:target/test-classes',
                     os.path.join(root, 'target/compile-set-test-out')) if tfiles else set()
texcluded = sorted(os.path.relpath(f, 'src/test/java' if f.startswith('src/test') else 'stubs/server/java')
                   for f in tfiles if f not in tincluded)
excluded = sorted(os.path.relpath(f, 'src/main/java') for f in files
                  if f not in included and f.startswith('src/main/java'))
stub_bad = [f for f in files if f not in included and f.startswith('stubs/')]
if stub_bad:
    print('stubs that do not compile:', *stub_bad, sep='\n  ', file=sys.stderr)
print(f'compiles: {len(included)}; left out: {len(excluded)}', file=sys.stderr)
if '--dry' not in sys.argv:
    pom = open('pom.xml').read()
    a = pom.index('<excludes>') + len('<excludes>')
    b = pom.index('</excludes>')
    lines = ['\n            <!-- files of the first commit that don\'t compile yet (the README says why); this list only shrinks -->']
    lines += [f'            <exclude>{e}</exclude>' for e in excluded]
    pom = pom[:a] + '\n'.join(lines) + '\n          ' + pom[b:]
    a = pom.index('<testExcludes>') + len('<testExcludes>')
    b = pom.index('</testExcludes>')
    lines = ['\n            <!-- tests that need files still left out -->']
    lines += [f'            <testExclude>{e}</testExclude>' for e in texcluded]
    pom = pom[:a] + '\n'.join(lines) + '\n          ' + pom[b:]
    open('pom.xml', 'w').write(pom)
print('\n'.join(excluded))
