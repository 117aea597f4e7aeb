#!/bin/sh
# Stands in for a target board's serial console: a pseudo-terminal whose far side is /bin/sh with
# the prompt "$ " and no login (tick "Skip login" on the target). The target's serial port is the
# link path. The script keeps the port open itself, so the console stays up between connections as
# a board's does; after "exit" a fresh shell is started, as a getty would.
# Usage: serial-board.sh <port link path> [folder the shell starts in]
link=${1:?usage: serial-board.sh <port link path> [folder]}
cd "${2:-$HOME}" || exit 1
export PS1='$ ' SHELL=/bin/sh
unset ENV
trap 'kill $console 2>/dev/null; exit 0' INT TERM
while :; do
    socat PTY,link="$link",rawer,echo=0 EXEC:'/bin/sh -i',pty,setsid,ctty,stderr &
    console=$!
    while [ ! -e "$link" ] && kill -0 $console 2>/dev/null; do sleep 0.1; done
    exec 3<>"$link"
    wait $console
    exec 3<&-
    sleep 0.5
done
