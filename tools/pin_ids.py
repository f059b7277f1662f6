#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that the app's res/ and the pull-to-refresh
library's res/ define is pinned to its id in the first commit's R.java, so that aapt gives the ids the code
was built with. aapt pins only ids declared in values/, so it also writes values/ids.xml, declaring each id of
R.java that a layout names. Run it after adding or removing a resource (the library is unpacked by
`mvn initialize`)."""
import glob, os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/cn/bralenor/pizza/R.java')
RES_DIRS = [os.path.join(ROOT, 'src/main/res'), os.path.join(ROOT, 'target/pulltorefresh/res')]
OUT = os.path.join(ROOT, 'src/main/res/values/public.xml')
IDS = os.path.join(ROOT, 'src/main/res/values/ids.xml')

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'attr': 'attr'}
for res in RES_DIRS:
    for path in glob.glob(os.path.join(res, '*', '*')):
        folder = os.path.basename(os.path.dirname(path)).split('-')[0]
        name = os.path.basename(path).split('.')[0]
        if folder in ('anim', 'drawable', 'layout', 'raw', 'color'):
            defined.add((folder, name))
        if path.endswith('.xml') and path not in (OUT, IDS):
            text = open(path, encoding='utf-8').read()
            defined.update(('id', n) for n in re.findall(r'@\+?id/(\w+)', text) if ('id', n) in ids)
            if folder == 'values':
                for tag, n in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                    if tag in VALUE_TAGS:
                        defined.add((VALUE_TAGS[tag], n.replace('.', '_')))
                for t, n in re.findall(r'<item\s[^>]*?type="(\w+)"[^>]*?name="(\w+)"', text):
                    defined.add((t, n))
                for n, t in re.findall(r'<item\s[^>]*?name="(\w+)"[^>]*?type="(\w+)"', text):
                    defined.add((t, n))

declared = sorted(n for (kind, n) in defined if kind == 'id')
open(IDS, 'w', encoding='utf-8').write('\n'.join(
    ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/pin_ids.py: the ids that layouts name. -->',
     '<resources>'] + ['\t<item type="id" name="%s" />' % n for n in declared] + ['</resources>']) + '\n')

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by tools/pin_ids.py: each resource keeps its id from R.java. -->', '<resources>']
for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
    if (kind, name) in defined:
        lines.append('\t<public type="%s" name="%s" id="%s"/>' % (kind, name, value))
lines.append('</resources>')
open(OUT, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
print('pinned', len(lines) - 4, 'of', len(ids))
