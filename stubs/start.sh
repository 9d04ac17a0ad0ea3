#!/usr/bin/env bash
# Starts the stand-ins the server needs on this machine, in the background, and waits for their ports:
# MongoDB (27300), MinIO (9000), the cloud API (10400) and Aliyun OSS (9100). Run from the repository root.
# A stand-in whose port is already listening is left alone.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -f stubs/pom.xml compile dependency:build-classpath -Dmdep.outputFile=target/stubs-classpath.txt
CP="stubs/target/classes:$(cat stubs/target/stubs-classpath.txt)"
mkdir -p stubs/data/s3/up3d-local-bucket stubs/data/s3/health-check stubs/data/s3/up3d-cloud-bucket \
  stubs/data/oss/up3d-oss-bucket stubs/data/cloud/strategy stubs/logs
# the placeholder files that the cloud stand-in's machine list names, in the OSS stand-in's public bucket
cp -R stubs/oss-files/. stubs/data/oss/
S3PROXY=$(tr ':' '\n' < stubs/target/stubs-classpath.txt | grep s3proxy)
listening() { (echo > /dev/tcp/127.0.0.1/$1) 2>/dev/null; }
start() { # port log command...
  local port=$1 log=$2; shift 2
  if listening "$port"; then echo "port $port already listening, not started again"; return; fi
  nohup "$@" > "stubs/logs/$log.log" 2>&1 &
}
start 27300 mongo java -cp "$CP" stubs.MongoStandIn
start 9000 minio java -jar "$S3PROXY" --properties stubs/s3proxy.properties
start 10400 cloud java -cp "$CP" stubs.CloudStandIn 10400 stubs/data/cloud/strategy
start 9100 oss java -cp "$CP" stubs.OssStandIn 9100 stubs/data/oss
for port in 27300 9000 10400 9100; do
  for i in $(seq 1 60); do
    listening "$port" && break
    sleep 1
  done
done
echo "stand-ins started (logs in stubs/logs)"
