#!/bin/sh
# Stand-in for the update server: serves this folder over HTTP on loopback, at the address that
# the app's update_server setting names (src/main/res/values/strings.xml).
cd "$(dirname "$0")" && exec python3 -m http.server 8642 --bind 127.0.0.1
