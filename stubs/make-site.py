#!/usr/bin/env python3
"""Stand-in module source: fills OUT_DIR (served by stubs/serve.sh) with a module list
OUT_DIR/modules.xml in the layout PublishDialog writes, one zip per module (the module file at the
zip root, named Bible-/Dic-/Cmt-/Ebook-<Name>.zip as PublishDialog names them), and the php
stand-ins of stubs/www. The modules are files that the program's own importer built; no zip is kept
in the repository.

Usage: stubs/make-site.py OUT_DIR BASE_URL [-m FILE TYPE KEY LANGUAGE TITLE LICENCE_TEXT]...
  BASE_URL   where OUT_DIR is served, e.g. http://127.0.0.1:8765/ (each <downloadurl> = BASE_URL + zip)
  TYPE       BIBLE, DICT, CMT or EBOOK
  KEY        the module key (BIBLE_TYPE / DICT_TYPE the module was built with)
"""
import argparse
import os
import shutil
import time
import zipfile
from xml.sax.saxutils import escape

PREFIX = {"BIBLE": "Bible-", "DICT": "Dic-", "CMT": "Cmt-", "EBOOK": "Ebook-"}


def megabytes(n):
    # PublishDialog's rounding: tenths of a megabyte (1000*1000 bytes), cut down, at least "0.0"
    s = str(n // 1000 // 100).rjust(2, "0")
    return s[:-1] + "." + s[-1:]


def main():
    p = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    p.add_argument("out_dir")
    p.add_argument("base_url")
    p.add_argument("-m", dest="modules", nargs=6, action="append", default=[],
                   metavar=("FILE", "TYPE", "KEY", "LANGUAGE", "TITLE", "LICENCE_TEXT"))
    p.add_argument("--source", default="Local test modules", help="the list's name attribute")
    a = p.parse_args()
    base = a.base_url if a.base_url.endswith("/") else a.base_url + "/"
    os.makedirs(a.out_dir, exist_ok=True)
    here = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")
    for name in os.listdir(here):
        shutil.copy(os.path.join(here, name), a.out_dir)

    xml = '<?xml version="1.0" encoding="UTF-8"?>\n<source name="%s">\n\n' % escape(a.source, {'"': "&quot;"})
    for path, kind, key, language, title, licence in a.modules:
        if kind not in PREFIX:
            p.error("TYPE must be one of " + ", ".join(PREFIX))
        if "]]>" in licence:
            p.error("LICENCE_TEXT must not contain ]]>")
        stem = os.path.splitext(os.path.basename(path))[0]
        zip_name = PREFIX[kind] + stem[:1].upper() + stem[1:] + ".zip"
        zip_path = os.path.join(a.out_dir, zip_name)
        with zipfile.ZipFile(zip_path, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, os.path.basename(path))
        date = time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(os.path.getmtime(path)))
        xml += "<module>\n"
        xml += "   <shortname>%s</shortname>\n" % escape(key)
        xml += "   <title>%s</title>\n" % escape(title)
        xml += "   <type>%s</type>\n" % kind
        xml += "   <version>1.0</version>\n"
        xml += "   <htmldescription><![CDATA[\n%s\n       ]]>\n   </htmldescription>\n" % licence
        xml += "   <language>%s</language>\n" % escape(language)
        xml += "   <downloadurl>%s</downloadurl>\n" % escape(base + zip_name)
        xml += "   <downloadsize>%s MB</downloadsize>\n" % megabytes(os.path.getsize(zip_path))
        xml += "   <filesize>%s MB</filesize>\n" % megabytes(os.path.getsize(path))
        xml += "   <filedate>%s</filedate>\n" % date
        xml += "</module>\n\n"
    xml += "</source>\n"
    with open(os.path.join(a.out_dir, "modules.xml"), "w", encoding="utf-8") as f:
        f.write(xml)


if __name__ == "__main__":
    main()
