#!/bin/sh
# Started by TimeTask ("<shell.command> <task.sh>" of the default settings): runs the incremental
# update for each table named in TABLES. Output goes to logs/task.log in the project folder.
TABLES="orders"

cd "$(dirname "$0")/.." || exit 1
mkdir -p logs
for table in $TABLES; do
    java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
        --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
        --add-opens java.security.jgss/sun.security.krb5=ALL-UNNAMED \
        -cp "target/classes:target/lib/*" com.draridex.yn.incrupdate.mr.DriverHiveIncrUpdate "$table" >> logs/task.log 2>&1
done
