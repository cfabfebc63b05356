#!/bin/sh
# Starts the local RTMP server (see nginx.conf beside this file) as a daemon:
#   start.sh PORT DIR [nginx options]
# writes DIR/nginx.conf and runs nginx with its pid, logs and recordings (DIR/rec) under DIR.
# Extra options go to nginx: `-s stop` stops the instance, `-g 'daemon off;'` keeps it in front.
set -e
port=$1
dir=$(mkdir -p "$2/rec" && cd "$2" && pwd)
shift 2
sed -e "/^#/d" -e "s|@PORT@|$port|g" -e "s|@USER@|$(id -un) $(id -gn)|g" -e "s|@DIR@|$dir|g" "$(dirname "$0")/nginx.conf" > "$dir/nginx.conf"
exec /usr/sbin/nginx -p "$dir" -e "$dir/error.log" -c "$dir/nginx.conf" "$@"
