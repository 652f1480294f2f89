#!/bin/bash
# Starts the stand-in vendor servers (stubs/VendorServer.java) in the background and waits until
# they answer; pom.xml runs it before the tests. The stand-in stays up while the process that ran
# this script lives (Maven, when the pom runs it), or the process given as $1; "0" keeps it up
# until stubs/stop.sh. If one is already up it is asked to stay up for this process too.
# Its pid goes to stubs/keys/pid, its output to target/stubs.log.
set -e
cd "$(dirname "$0")/.."
holder=${1:-$PPID}
mkdir -p stubs/keys target
exec 9>stubs/keys/lock
flock 9
pid=$(cat stubs/keys/pid 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    if [ "$holder" = 0 ] || ( exec 3<>/dev/tcp/localhost/80 &&
            printf 'GET /stubs/hold?pid=%s HTTP/1.0\r\n\r\n' "$holder" >&3 && grep -q '^held' <&3 ) 2>/dev/null; then
        exit 0
    fi
    for i in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done   # one that is ending
fi
args=$holder; [ "$holder" = 0 ] && args=
java stubs/VendorServer.java $args >target/stubs.log 2>&1 </dev/null 9>&- &
echo $! >stubs/keys/pid
for i in $(seq 1 240); do
    grep -q '^VendorServer ready' target/stubs.log && exit 0
    kill -0 $! 2>/dev/null || break
    sleep 0.25
done
cat target/stubs.log >&2
echo "stubs/start.sh: the stand-in did not start" >&2
exit 1
