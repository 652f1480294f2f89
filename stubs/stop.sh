#!/bin/bash
# Ends the stand-in started by stubs/start.sh (it also ends by itself when the processes it serves
# have ended).
cd "$(dirname "$0")/.."
pid=$(cat stubs/keys/pid 2>/dev/null) && kill "$pid" 2>/dev/null
rm -f stubs/keys/pid
