/*
 * Watches a set of files and, whenever one of them appears, deletes it and launches the command
 * paired with it. The main method reads an interval in minutes followed by file/command pairs from
 * the arguments, builds the thread and starts it. The run loop sleeps for the interval, then
 * checks every file in order, using the same index into the parallel file and command arrays. The
 * loop has no exit of its own and ends only when the sleep is interrupted.
 */
package fr.bridavo.utils;

import java.io.File;

/**
 * This class has a thread that checks if a file exists. If the file exists
 * it executes a command and removes the file.
 *
 */
class RemoteStarter extends Thread
{
    /**
     * Sleep time in milliseconds; main converts the minutes given on the command line.
     */
    private long checkInterval;
    /**
     * Parallel to cmds: the file at index i triggers the command at index i.
     */
    private File[] notificationFiles;
    private String[] cmds;

    RemoteStarter(long checkInterval,String[] notificationFileNames,String[] cmds)
    {
        this.checkInterval = checkInterval;
        this.cmds = cmds;
        // Sized from the file names, so cmds must have at least as many entries because run reads
        // cmds with the same index.
        notificationFiles = new File[notificationFileNames.length];
        for(int i=0;i < notificationFiles.length; i++)
        {
            notificationFiles[i] = new File(notificationFileNames[i]);
        }
    }

    public void run()
    {
        System.out.println("Remote starter started and waiting for notification files ...");
        try
        {
            while (true)
            {
                // Sleeping first means the first check happens one full interval after start; an
                // interrupt here leaves the loop through the catch below.
                Thread.sleep(checkInterval);

                for (int i = 0; i < notificationFiles.length; i++) {
                    if (notificationFiles[i].exists()) {
                        System.out.println("Detected notification file " + notificationFiles[i].getAbsolutePath());
                        System.out.println("Excecuting command " + cmds[i]);
                        // The file is removed before the process starts, so each appearance
                        // triggers one start attempt, even if that start then fails.
                        notificationFiles[i].delete();
                        try {
                            // Only starts the process; the loop does not wait for it. The command,
                            // split at white space, writes to this program's own console.
                            new ProcessBuilder(cmds[i].trim().split("\\s+")).inheritIO().start();
                            System.out.println("Command started.");
                        } catch (Exception e) {
                            System.err.println("Exception in command execution" + e);
                            e.printStackTrace(System.err);
                            continue;
                        }
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
             System.err.println("InterruptedException in RemoteStarter: "+e);
             e.printStackTrace(System.err);
        }
    }



    public static void main(String args[])
    {
        try
        {
            // The interval plus whole pairs gives an odd count of at least 3: 5 arguments give 2
            // pairs, while 4 are rejected.
            if (args.length < 3 || args.length % 2 != 1)
                throw new IllegalArgumentException("Not enough parameters");
            if (args[0] == null || args[0].trim().length() == 0)
                throw new IllegalArgumentException("Missing interval");
            long interval = 0;
            try
            {
                // Minutes to milliseconds, e.g. "2" gives 120000; a non-numeric value is reported
                // as an IllegalArgumentException.
                interval = Long.valueOf(args[0]) * 60000L;
            }
            catch (Exception e)
            {
                System.err.println(e);
                e.printStackTrace(System.err);
                throw new IllegalArgumentException("Interval is not correct");
            }
            String[] fileNames = new String[(args.length-1) / 2];
            String[] cmds = new String[(args.length-1) / 2];
            for(int i = 0; i < cmds.length; i++)
            {
                // Pair i sits at j = 2i+1 and j+1: pair 0 uses args[1] and args[2], pair 1 uses
                // args[3] and args[4].
                int j = i*2+1;
                if (args[j] == null || args[j].trim().length() == 0)
                    throw new IllegalArgumentException("Missing file name");
                fileNames[i] = args[j];
                if (args[j+1] == null || args[j+1].trim().length() == 0)
                    throw new IllegalArgumentException("Missing cmd name");
                cmds[i] = args[j+1];
            }

            RemoteStarter starter = new RemoteStarter(interval,fileNames,cmds);
            // main returns right after this, and the started thread keeps running on its own.
            starter.start();

        }
        catch (IllegalArgumentException e)
        {
            System.err.println(e);
            e.printStackTrace(System.err);
            System.out.println("\n\n\nUse: java fr.bridavo.utils.RemoteStarter <interval> <fileName1> <cmd1> <fileName2> <cmd2> ...");
            System.out.println("\ninterval is the interval in minutes to check for the file");
            System.out.println("fileName is the file that triggers the command execution");
            System.out.println("cmd is the command to execute when the file is detected");
        }
    }
}
