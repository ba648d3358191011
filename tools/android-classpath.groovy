// Run by gmavenplus-plugin (execute goal) in generate-sources, before android-res.sh.
// Bindings from gmavenplus: project, session, pluginArtifacts, log.
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def build = new File(project.build.directory)

// 1. AARs: Maven resolves them but puts none on a class path (type "aar" has no handler that adds it).
//    Record each AAR for android-res.sh, then point the artifact at <build>/aar/<key>/classes.jar
//    (android-res.sh extracts it right after) and give it the jar handler, so the compile class path
//    (Kotlin, javac) and surefire's test class path include it, at the AAR's own scope.
//    The classes must not be unpacked into target/classes: Kotlin then cannot see nested classes there
//    (e.g. ListenableWorker.Result -> "Cannot access class ...").
def aarDir = new File(build, 'aar')
aarDir.mkdirs()
def jarHandler = project.artifacts.find { it.type == 'jar' }.artifactHandler
def lines = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def key = "${a.groupId}_${a.artifactId}"
    lines << [key, a.scope, a.file.absolutePath].join('\t')
    a.file = new File(aarDir, "${key}/classes.jar")
    a.artifactHandler = jarHandler
}
def tsv = new File(aarDir, 'aars.tsv')
def text = lines.join('\n') + '\n'
if (!tsv.isFile() || tsv.text != text) tsv.text = text   // keep its date: android-res.sh reruns aapt when it changes
log.info("android-classpath: ${lines.size()} AARs go on the class path as classes.jar")

// 2. kotlin-android-extensions (synthetic view properties) is built for kotlin-compiler-embeddable,
//    where com.intellij is relocated to org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the
//    plain kotlin-compiler. Map the names back into <build>/kotlin-plugins/<same file name>.
def kae = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }?.file
if (kae != null) {
    def out = new File(build, "kotlin-plugins/${kae.name}")
    if (!out.isFile() || out.lastModified() < kae.lastModified()) {
        out.parentFile.mkdirs()
        def remapper = new Remapper() {
            @Override
            String map(String name) {
                name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name
            }
        }
        def jf = new JarFile(kae)
        def jos = new JarOutputStream(new FileOutputStream(out))
        try {
            for (e in jf.entries()) {
                def bytes = jf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                jos.putNextEntry(new JarEntry(e.name))
                jos.write(bytes)
                jos.closeEntry()
            }
        } finally {
            jos.close()
            jf.close()
        }
        log.info("android-classpath: wrote ${out}")
    }
}

// 3. Staged build: copy the files of src/main/java listed in tools/staged-sources.txt to the source directory.
def staged = new File(project.build.sourceDirectory)
staged.deleteDir()
def list = new File(project.basedir, 'tools/staged-sources.txt')
def count = 0
list.eachLine { line ->
    def path = line.trim()
    if (path.isEmpty() || path.startsWith('#')) return
    def from = new File(project.basedir, "src/main/java/${path}")
    if (!from.isFile()) throw new IllegalStateException("staged-sources.txt: no such file src/main/java/${path}")
    def to = new File(staged, path)
    to.parentFile.mkdirs()
    to.bytes = from.bytes
    count++
}
log.info("android-classpath: ${count} staged sources -> ${staged}")
