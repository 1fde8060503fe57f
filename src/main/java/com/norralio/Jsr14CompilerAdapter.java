/*
 * Configures Ant's external javac to compile with a JSR-14 generics compiler found in the
 * directory named by the jsr14.home property. setJavac checks that directory, picks javac.jar or,
 * failing that, gjc-rt.jar, and adds collect.jar and the jars in java.home/lib to the
 * bootclasspath. It throws BuildException when the property is unset, the path is not a directory,
 * or neither jar exists. When the command line is built, the chosen jar goes onto the compiler
 * JVM's boot classpath, so setJavac must run first to fill jsr14jar.
 */
package com.norralio;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.compilers.JavacExternal;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

public class Jsr14CompilerAdapter extends JavacExternal {
    private static final String JSR_HOME_PROP_NAME = "jsr14.home";
    protected File jsr14dir;
    protected File jsr14jar;
    /**
     * Set only on the gjc-rt.jar fallback, which makes the command line add -source 1.5.
     */
    boolean usejsr14_2switches = false;

    public void setJavac(Javac attributes) {
        String jsr14Home = attributes.getProject().getProperty(JSR_HOME_PROP_NAME);
        if (jsr14Home == null) {
            attributes.log("You need to set the " + JSR_HOME_PROP_NAME + " property", Project.MSG_ERR);
            throw new BuildException("You need to set the " + JSR_HOME_PROP_NAME + " property");

        }

        jsr14dir = new File(jsr14Home);
        if (!jsr14dir.isDirectory()) {
            attributes.log("Directory specified is not a directory. Please ensure the " +
                    JSR_HOME_PROP_NAME + " property is set correctly", Project.MSG_ERR);
            throw new BuildException("Directory specified is not a directory. Please ensure the " +
                    JSR_HOME_PROP_NAME + " property is set correctly");
        }

        jsr14jar = new File(jsr14Home, "javac.jar");
        if (!jsr14jar.isFile()) {
            // older layout: the compiler ships as gjc-rt.jar and needs the 2.x switches
            jsr14jar = new File(jsr14Home, "gjc-rt.jar");
            usejsr14_2switches = true;
            if (!jsr14jar.isFile()) {
                attributes.log("Unable to find javac.jar or gjc-rt.jar " +
                        "file with generics java compiler. Please ensure the " + JSR_HOME_PROP_NAME +
                        " property is set correctly", Project.MSG_ERR);
                throw new BuildException("Unable to find javac.jar or gjc-rt.jar " +
                        "file with generics java compiler. Please ensure the " +
                        JSR_HOME_PROP_NAME + " property is set correctly");
            }
        }

        Path bootclasspath = attributes.getBootclasspath();
        // Creates and attaches an empty path when the task has none, so the added entries always
        // reach the task's bootclasspath.
        if (bootclasspath == null) {
            bootclasspath = new Path(attributes.getProject());
            attributes.setBootclasspath(bootclasspath);
        }

        bootclasspath.setLocation(new File(jsr14dir, "collect.jar"));
        String javaHome = attributes.getProject().getProperty("java.home");
        FileSet fs = new FileSet();
        fs.setDir(new File(javaHome, "lib"));
        fs.setIncludes("*.jar");
        bootclasspath.addFileset(fs);
        // Forking runs the compiler as a separate JVM, where the -J boot classpath switch added
        // later applies.
        attributes.setFork(true);
        super.setJavac(attributes);
    }


    public boolean execute() throws BuildException {
        return super.execute();
    }

    protected Commandline setupModernJavacCommandlineSwitches(
            Commandline commandline) {
        attributes.log("Updating commandline for JSR14", Project.MSG_VERBOSE);
        // -J hands -Xbootclasspath/p to the compiler's JVM, placing the JSR-14 jar ahead of the
        // JDK classes so its compiler is loaded.
        commandline.addArguments(new String[]{"-J-Xbootclasspath/p:" + jsr14jar.getAbsolutePath(),
                "-warnunchecked"});
        if (usejsr14_2switches) {
            commandline.addArguments(new String[]{"-source", "1.5"});
        }
        // The standard switches follow these JSR-14 ones on the command line.
        return super.setupModernJavacCommandlineSwitches(commandline);
    }
}
