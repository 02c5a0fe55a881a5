#!/usr/bin/env bash
# Builds the plugin jar if missing, installs it into SonarQube 9.9 LTS (fetched once into target/)
# and runs the server in the foreground on http://127.0.0.1:9000.
set -euo pipefail
cd "$(dirname "$0")"
VERSION=9.9.0.65466
SONAR_HOME="$PWD/target/sonarqube-$VERSION"

ls target/test-automation-sonar-rules-*.jar >/dev/null 2>&1 || mvn -B -q package -DskipTests
if [ ! -d "$SONAR_HOME" ]; then
  mvn -B -q dependency:copy -Dartifact="org.sonarsource.sonarqube:sonar-application:$VERSION:zip" -DoutputDirectory=target
  (cd target && jar xf "sonar-application-$VERSION.zip" && chmod -R u+x "sonarqube-$VERSION/elasticsearch/bin")
fi
rm -f "$SONAR_HOME"/extensions/plugins/test-automation-sonar-rules-*.jar
cp target/test-automation-sonar-rules-*.jar "$SONAR_HOME/extensions/plugins/"

cd "$SONAR_HOME"
COMMAND=(java -jar "lib/sonar-application-$VERSION.jar" -Dsonar.web.host=127.0.0.1 -Dsonar.web.port=9000)
# Elasticsearch refuses to run as root, so root starts the server as a system user.
if [ "$(id -u)" = 0 ]; then
  id sonarqube >/dev/null 2>&1 || useradd --system sonarqube
  chown -R sonarqube "$SONAR_HOME"
  exec runuser -u sonarqube -- "${COMMAND[@]}"
fi
exec "${COMMAND[@]}"
