#!/usr/bin/env bash
# Runs a command (the tests) beside a throwaway MariaDB server on loopback, then stops the server.
# The server's port reaches the tests as CUSTOMRANKS_MYSQL_PORT; its database is customranks,
# its user root without a password.
set -euo pipefail
dir=$(mktemp -d)
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
mariadb-install-db --no-defaults --datadir="$dir/data" --user="$(id -un)" --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
mariadbd --no-defaults --datadir="$dir/data" --user="$(id -un)" --bind-address=127.0.0.1 --port="$port" \
  --socket="$dir/mysqld.sock" --pid-file="$dir/mysqld.pid" --skip-log-bin >"$dir/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null; rm -rf "$dir"' EXIT
for _ in $(seq 60); do
  mariadb --no-defaults --socket="$dir/mysqld.sock" -uroot -e 'CREATE DATABASE IF NOT EXISTS customranks' 2>/dev/null && break
  sleep 1
done
CUSTOMRANKS_MYSQL_PORT=$port "$@"
