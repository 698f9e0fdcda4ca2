# Writes res/values/public.xml: each resource that res/ defines, at the id R.java gives it.
import os, re, sys

rjava, res = sys.argv[1], sys.argv[2]
ids, cur = {}, None
for line in open(rjava, encoding="utf-8"):
	m = re.search(r"class (\w+) \{", line)
	if m:
		cur = m.group(1)
	m = re.search(r"int (\w+) = (\d+);", line)
	if m:
		ids[(cur, m.group(1))] = int(m.group(2))

found = set()
for folder in sorted(os.listdir(res)):
	kind = folder.split("-")[0]
	path = os.path.join(res, folder)
	for name in sorted(os.listdir(path)):
		if name == "public.xml":
			continue
		text = open(os.path.join(path, name), encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
		if kind == "values":
			for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*)>", text):
				nm = re.search(r"\bname=\"([^\"]+)\"", attrs)
				item_type = re.search(r"\btype=\"([^\"]+)\"", attrs) if tag == "item" else None
				if nm and tag != "item":
					found.add((tag, nm.group(1)))
				elif nm and item_type:
					found.add((item_type.group(1), nm.group(1)))
		else:
			found.add((kind, name.split(".")[0]))
		for n in re.findall(r"@\+id/(\w+)", text):
			found.add(("id", n))

rows = sorted((ids[k], k) for k in found if k in ids)
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
	f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
	for v, (t, n) in rows:
		f.write("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n" % (t, n, v))
	f.write("</resources>\n")
