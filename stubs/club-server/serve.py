#!/usr/bin/env python3
"""Stand-in for the club's data server and its two news feeds (the real ones cannot be had here).

Serves this folder over HTTP on 127.0.0.1 (port 8765, or the first argument), the address the
app's URL strings name. In the feed files a date is written as {N days ago, rss} or
{N days ago, atom} and filled in as it is served, so that the news stays recent.
"""
import datetime
import http.server
import os
import re
import sys

DATE = re.compile(rb"\{(\d+) days ago, (rss|atom)\}")


def fill_dates(body):
    def date(match):
        when = datetime.datetime.now(datetime.timezone.utc) - datetime.timedelta(days=int(match.group(1)))
        form = "%a, %d %b %Y %H:%M:%S GMT" if match.group(2) == b"rss" else "%Y-%m-%dT%H:%M:%SZ"
        return when.strftime(form).encode()
    return DATE.sub(date, body)


class Handler(http.server.SimpleHTTPRequestHandler):
    def do_GET(self):
        path = self.translate_path(self.path)
        if not path.endswith(".xml") or not os.path.isfile(path):
            return super().do_GET()
        body = fill_dates(open(path, "rb").read())
        self.send_response(200)
        self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    os.chdir(os.path.dirname(os.path.abspath(__file__)))
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
