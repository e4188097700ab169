/*
 * Walks a directory tree one entry at a time as an Enumeration, holding its place in explicit
 * state rather than recursion: currdir is the directory being read, list holds its entries, hier
 * is the depth and pos[hier] is the next index at that depth. hasMoreElements and nextElement call
 * doNext only once the last found entry has been handed out (consumed), so either can be called
 * first and repeated calls skip nothing. Plain files are returned when match accepts their name,
 * or their path if matchdirs is set. Directories are never filtered: they are returned when dirs
 * is set, and entered when recurse is set and they do not lead back up the walk.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Enumeration;

public class DiskIterator implements Enumeration {
    static boolean DEBUG = false;

    /**
     * Length of pos, one slot per depth level; it is read when each instance is created, so a
     * change affects only later instances.
     */
    public static int MAX_RECURSE=100;
    public static int MAX_FILES_IN_DIR=1000;

    String dir = null;
    String currdir = null;
    int hier = 0;

    /**
     * For each depth, the index of the next entry to examine in that level's listing; a parent's
     * slot already points past the subdirectory being walked, so returning to it resumes after
     * that subdirectory.
     */
    int[] pos = new int[MAX_RECURSE];

    boolean recurse;
    boolean dirs;
    boolean matchdirs;
    String filter;

    boolean hasMore = false;
    File nextFile = null;
    /**
     * True when nextFile has already been returned, which tells the next call to advance; starting
     * true makes the first call fetch.
     */
    boolean consumed = true;
    String list[] = null;

    public DiskIterator (String rootdir, String filter, boolean recurse, boolean dirs, boolean matchdirs) {
        File tmp = new File(rootdir);
        try{
            dir = tmp.getCanonicalPath();
        } catch (Exception e) {
            System.err.println("getCanonicalPath caused problem in DiskIterator, using getPath");
            dir = tmp.getAbsolutePath();
        }

        currdir = new String(dir);
        for(int i=0; i<MAX_RECURSE; i++) {
            pos[i] = 0;
        }

        this.filter = new String(filter);
        this.recurse = recurse;
        this.dirs = dirs;
        this.matchdirs = matchdirs;

        File currf = new File(dir);
        // list is null when rootdir cannot be listed as a directory; doNext then treats the level
        // as finished and the walk yields nothing.
        list = currf.list();
        if(DEBUG) {
            try{
                System.out.print("DiskIterator : "+currf.getCanonicalPath());
            } catch (Exception e) {
                System.err.println("getCanonicalPath caused problem in DiskIterator, using getPath");
                System.out.println("Created : "+currf.getAbsolutePath());
            }

            System.out.print (recurse? " recurse ":"");
            System.out.print (dirs? " dirs ":"");
            System.out.print (matchdirs? " matchdirs ":"");
            System.out.print(", ");
            System.out.print(list.length);
            System.out.println(" files found");
            System.out.println("Search pattern: "+filter);
        }
    }


    public Object nextElement()  {
        if(consumed) {
            doNext();
        }
        consumed = true;
        return(nextFile);
    }


    public boolean hasMoreElements() {

        if(consumed) {
            doNext();
        }
        return(hasMore);
    }


    private void doNext() {
        if(DEBUG) System.out.println("Entered doNext : "+currdir);
        // Runs until an entry is ready (consumed false) or every level is exhausted (hier -1).
        while((hier != -1) && consumed){

            if(DEBUG) {
                System.out.println("Looping : "+currdir);
                System.out.println("Hier : "+Integer.toString(hier));
                System.out.println("Search pattern: "+filter);
                System.out.println("Pos  : "+Integer.toString(pos[hier]));

            }

            // A null list, from a subdirectory that cannot be listed, counts as exhausted, just
            // like reaching its end.
            if(list != null && pos[hier] != list.length) {
                String fn = list [pos[hier]];

                File f = new File(currdir+File.separator+list[pos[hier]]);

                if(DEBUG) {
                    System.out.println("Processing  : "+currdir+File.separator+list[pos[hier]]);
                }

                if (f.isDirectory()) {
                    // A link back to a directory the walk is already in is not entered, or the
                    // walk would repeat without end.
                    boolean descend = recurse && !leadsBack(f);

                    if(!descend && !dirs) {
                        ++pos[hier];
                        continue;
                    } else if (descend && !dirs) {
                        currdir = f.getAbsolutePath();

                        // Advance past this directory before descending, so the parent level
                        // resumes after it on return.
                        pos[hier] = pos[hier] + 1;
                        hier++;
                        pos[hier] = 0;
                        list = new File(currdir).list();
                        continue;
                    } else if (!descend && dirs) {
                        ++pos[hier];

                        // Directory returned without entering it; clearing consumed ends the loop
                        // at the next check.
                        nextFile = f;
                        consumed = false;
                        hasMore = true;
                        continue;
                    } else {
                        // Both cases at once: hand out the directory and set up its first level
                        // now, so the following call starts inside it.
                        currdir = f.getAbsolutePath();

                        pos[hier] = pos[hier] + 1;

                        nextFile = f;
                        consumed = false;
                        hasMore = true;

                        hier++;
                        pos[hier] = 0;

                        list = new File(currdir).list();
                        return;
                    }
                } else {
                    boolean doit = false;
                    if (matchdirs) {
                        // With matchdirs the pattern sees currdir plus separator plus name, not
                        // just the name.
                        doit = match(new String(filter), f.getPath());
                    } else {
                        doit = match(new String(filter), f.getName());
                    }

                    if (doit) {
                        pos[hier] = pos[hier] + 1;

                        nextFile = f;
                        consumed = false;
                        hasMore = true;
                        return;
                    } else {
                        pos[hier] = pos[hier] + 1;
                        continue;
                    }
                }
            } else {
                hier--;
                if(hier < 0) {
                    break;
                }
                if(currdir.endsWith(File.separator)) {
                    currdir = currdir.substring(0, currdir.length()-File.separator.length());
                }
                // Pops one level: for example "/a/b/c" becomes "/a/b", whose listing is reread and
                // resumed at pos[hier].
                currdir = currdir.substring(0, currdir.lastIndexOf(File.separator));
                File currf = new File(currdir);
                list = currf.list();
            }
        }

        // nextFile is null here, so nextElement returns null once no entries remain.
        if(hier == -1) {
            nextFile = null;
            hasMore = false;
            consumed = false;
        }
    }


    /**
     * True when f is, through a link, the directory being walked or one that holds it.
     */
    private boolean leadsBack(File f) {
        try{
            Path target = f.toPath().toRealPath();
            // Checks currdir and each ancestor up to the root; an IOException from resolving any
            // path gives false, so the directory is entered.
            for(File d = new File(currdir); d != null; d = d.getParentFile()) {
                if(d.toPath().toRealPath().equals(target)) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }


    /**
     * Alternatives are separated by '|'; within one, '?' takes one char, '*' any run, and other
     * chars match themselves. Example: "*.txt|*.log" against "a.log" fails the first alternative,
     * moves past its '|', and matches the second with '*' taking "a".
     */
    public boolean match(String pattern, String string) {
        int p=0;
        while(true) {
            int s=0;
            while(true) {
                boolean sEnd = s >= string.length();
                // An alternative ends at the pattern's end or at its '|'.
                boolean pEnd = p >= pattern.length() || pattern.charAt(p)=='|';
                if(sEnd && pEnd)
                    return true;
                // A '*' may still match none of an exhausted string.
                if(pEnd || (sEnd && pattern.charAt(p)!='*'))
                    break;
                if(pattern.charAt(p)=='?') {
                    p++;
                    s++;
                }
                else if(pattern.charAt(p)=='*') {
                    p++;
                    // Try each split point, starting with the star taking the rest of the string.
                    // Only the rest of this alternative is matched, not the ones after its '|'.
                    int end = pattern.indexOf('|', p);
                    String rest = end == -1 ? pattern.substring(p) : pattern.substring(p, end);
                    for(int i=string.length();i>=s;i--)
                        if(match(rest, string.substring(i)))
                            return true;
                    break;
                }
                else if(pattern.charAt(p)==string.charAt(s)) {
                    p++;
                    s++;
                }
                else
                    break;
            }
            // p never moves past the '|' ending the alternative just tried, so this finds it, or
            // -1 when that was the last one.
            p = pattern.indexOf('|',p);
            if(p == -1)
                return false;
            p++;
        }
    }
}
