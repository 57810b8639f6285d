#!/usr/bin/env bash
# Inicia o atualizador contra os stand-ins dos servidores (stubs/), na pasta de instalação
# target/instalacao, com os argumentos dados. Exemplo: stubs/iniciar.sh ValnoDor-Plus.zip restart
# PASTA_SERVIDA escolhe a pasta que os stand-ins servem; sem ela, uma pequena é feita em
# target/servidor. Como root: o stand-in HTTPS escuta na porta 443.
set -euo pipefail
cd "$(dirname "$0")/.."
raiz=$PWD
flags=(-Djdk.net.hosts.file="$raiz/stubs/hosts" -Djavax.net.ssl.trustStore="$raiz/stubs/certificado.p12"
    -Djavax.net.ssl.trustStorePassword=valnodor)

[ -f target/atualizador-2.0.jar ] || mvn -B -q package -DskipTests
mvn -B -q test-compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath-stubs.txt

pasta=${PASTA_SERVIDA:-$raiz/target/servidor}
if [ ! -d "$pasta" ]; then
    exemplo=target/exemplo
    mkdir -p "$pasta/lib" "$exemplo"
    echo "biblioteca a" > "$exemplo/a.txt"
    echo "biblioteca b" > "$exemplo/b.txt"
    jar cf "$pasta/lib/biblioteca-a.jar" -C "$exemplo" a.txt
    jar cf "$pasta/lib/biblioteca-b.jar" -C "$exemplo" b.txt
    jar cf "$exemplo/ValnoDor.jar" -C "$exemplo" a.txt
    jar cfM "$pasta/ValnoDor-Plus.zip" -C "$exemplo" ValnoDor.jar
    jar cfM "$pasta/Atualizador-2.0.zip" -C "$exemplo" b.txt
    cp src/main/resources/.valnodor-config-default "$pasta/.app-config"
fi

java "${flags[@]}" -cp "target/test-classes:target/classes:$(cat target/classpath-stubs.txt)" \
    stubs.Servidores "$pasta" &
servidores=$!
trap 'kill $servidores' EXIT
for _ in $(seq 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.5
done

mkdir -p target/instalacao
cd target/instalacao
java "${flags[@]}" -jar "$raiz/target/atualizador-2.0.jar" "$@"
