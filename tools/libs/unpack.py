"""Unpacks each AAR of a folder into <dest>/<name without .aar>/, keeping what the app's build reads."""
import os, sys, zipfile

KEEP = ('classes.jar', 'R.txt', 'AndroidManifest.xml', 'res/', 'libs/', 'assets/')

src, dest = sys.argv[1], sys.argv[2]
for name in sorted(os.listdir(src)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(dest, name[:-4])
    stamp = os.path.join(out, '.unpacked')
    aar = os.path.join(src, name)
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        continue
    with zipfile.ZipFile(aar) as z:
        z.extractall(out, [m for m in z.namelist() if m.startswith(KEEP)])
    if not os.path.exists(os.path.join(out, 'classes.jar')):
        # an AAR without code still gets an (empty) jar, so that its system dependency resolves
        zipfile.ZipFile(os.path.join(out, 'classes.jar'), 'w').close()
    open(stamp, 'w').close()
