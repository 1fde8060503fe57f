/*
 * Runs Ant's Javac task with the adapter chosen by class name and the executable set to
 * stubs/javac, capturing verbose log output in an in-memory buffer. compile builds a fresh
 * project, optionally sets jsr14.home, writes a one-class generic source into a temporary folder
 * and runs the task. compileWith fills a home folder with empty jar files and checks the logged
 * arguments. The tests then check which switches follow, and that each bad home fails with a
 * BuildException carrying a given message.
 */
package com.norralio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the adapter through Ant's javac task, forking stubs/javac in place of the JSR14 compiler. */
public class Jsr14CompilerAdapterTest {
    /**
     * The logger writes each argument on its own line, so expected text is joined with the
     * platform separator.
     */
    private static final String NL = System.lineSeparator();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    private File compile(String home) throws Exception {
        Project project = new Project();
        project.init();
        DefaultLogger logger = new DefaultLogger();
        // Verbose level is needed for the argument listing to reach the log; emacs mode drops the
        // task-name prefix, so lines can be matched exactly.
        logger.setMessageOutputLevel(Project.MSG_VERBOSE);
        logger.setEmacsMode(true);
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setErrorPrintStream(new PrintStream(log, true));
        project.addBuildListener(logger);
        if (home != null) {
            project.setProperty("jsr14.home", home);
        }
        File src = tmp.newFolder();
        Files.write(new File(src, "Box.java").toPath(),
                "class Box<T> { java.util.List<T> items; }".getBytes("UTF-8"));
        Javac javac = new Javac();
        javac.setProject(project);
        javac.setSrcdir(new Path(project, src.getPath()));
        javac.setDestdir(src);
        javac.setIncludeantruntime(false);
        javac.setCompiler(Jsr14CompilerAdapter.class.getName());
        javac.setExecutable(new File("stubs/javac").getAbsolutePath());
        javac.execute();
        return new File(src, "Box.class");
    }

    /** Compiles with a jsr14.home holding the given compiler jar; returns the logged arguments. */
    private String compileWith(String jar) throws Exception {
        File home = tmp.newFolder("home");
        new File(home, jar).createNewFile();
        new File(home, "collect.jar").createNewFile();
        assertTrue(compile(home.getPath()).isFile());
        // Expected start of the argument list: the boot class path prefix naming the compiler jar,
        // then -warnunchecked, each quoted on its own line.
        String switches = "arguments:" + NL + "'-J-Xbootclasspath/p:" + new File(home, jar) + "'" + NL
                + "'-warnunchecked'" + NL;
        String args = log.toString();
        assertTrue(args, args.contains(switches));
        assertTrue(args, args.contains("'-bootclasspath'" + NL + "'" + new File(home, "collect.jar")));
        // Returns only the text after those switches, so a gjc-rt.jar home can be checked for a
        // leading '-source' '1.5'.
        return args.substring(args.indexOf(switches) + switches.length());
    }

    @Test
    public void javacJarLayoutCompilesWithJsr14Switches() throws Exception {
        assertFalse(compileWith("javac.jar").contains("'-source'"));
    }

    @Test
    public void gjcRtJarLayoutAddsSource15() throws Exception {
        assertTrue(compileWith("gjc-rt.jar").startsWith("'-source'" + NL + "'1.5'" + NL));
    }

    @Test
    public void badJsr14HomeIsRefused() throws Exception {
        // Each row pairs a jsr14.home value with the expected message prefix: unset, a plain file,
        // then an empty folder.
        String[][] cases = {
            {null, "You need to set the jsr14.home property"},
            {tmp.newFile().getPath(), "Directory specified is not a directory"},
            {tmp.newFolder().getPath(), "Unable to find javac.jar or gjc-rt.jar"}};
        for (String[] c : cases) {
            try {
                compile(c[0]);
                fail(c[0]);
            } catch (BuildException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
            }
        }
    }
}
