#!/usr/bin/env bash
# Stand-in update server: builds the stand-in application and its two packages from source into
# stubs/target, makes a self-signed keystore for updates.example and downloads.example, and serves
# stubs/target/site on port 443 (root needed for that port).
set -e
cd "$(dirname "$0")"
rm -rf target
mkdir -p target/classes target/site/app/download/10.8 target/site/app/images
cp -r site/. target/site/
javac -d target/classes ProjectJfx.java
jar --create --file target/project-jfx.jar --main-class ProjectJfx -C target/classes ProjectJfx.class
jar --create --no-manifest --file target/site/app/download/10.8/application.zip -C target project-jfx.jar
jar --create --no-manifest --file target/site/app/download/10.8/project-jfx.zip -C target project-jfx.jar
printf '\0\0\1\0\0\0' > target/site/app/images/ico_app.ico   # blank icon: an empty icon directory
keytool -genkeypair -alias stub -keyalg RSA -validity 365 -dname CN=updates.example \
    -ext SAN=dns:updates.example,dns:downloads.example \
    -storetype PKCS12 -keystore target/stub.p12 -storepass changeit -keypass changeit
exec java UpdateServer.java target/site target/stub.p12 changeit
