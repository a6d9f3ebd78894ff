/*
 * Evaluates file-based trigger conditions against snapshots of file status, and pulls file
 * conditions out of trigger events. An instance pairs one file event with a previous and a current
 * stat. updateStat shifts the current stat into previous when a new stat map holds the event's
 * file name, and isTrue then tests the condition against those stats. The static methods split a
 * trigger's file events into an external list and an internal list, using the grouping type and
 * whether the grouping also has time children.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import com.ralnoro.scheduler.model.AbstractEventInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FileStatInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileEventChecker {
    /**
     * The condition under test; its event type picks the check in isTrue, and its file name is the
     * key updateStat matches.
     */
    FileEventInfo m_event;
    /**
     * Stat from the update before the latest; only the appearance check reads it.
     */
    FileStatInfo m_previous;
    FileStatInfo m_current;
    
    public FileEventChecker(FileEventInfo event, FileStatInfo previous, FileStatInfo current) {
        this.m_event = event;
        this.m_previous = previous;
        this.m_current = current;
    }
    
    /**
     * Returns false for any event type other than 0 to 3 and for any operator outside 21 to 26,
     * since rc starts false and no case sets it.
     */
    public boolean isTrue() {
        boolean rc = false;
        int operator = this.m_event.getOperator();
        long value = this.m_event.getValue();
        long size;
        long difference;
        long remainder;
        long age;
        
        switch (this.m_event.getEventType()) {
            // file existence
            case 0:
                // Value 0 asks for the file to exist; any other value asks for it to be absent.
                if (value == 0) {
                    rc = this.m_current.doesFileExist();
                }
                else {
                    rc = !this.m_current.doesFileExist();
                }
                break;
                
            // file size compared with value
            case 1:
                size = this.m_current.getFileSizeDataBinding();
                switch (operator) {
                    // Operators 21 to 26 compare the size against the value as ==, !=, >, >=, <,
                    // <=, with the size on the left; operator 23 with value 100 is true for a
                    // 150-byte file.
                    case 21:
                        rc = (size == value);
                        break;
                        
                    case 22:
                        rc = (size != value);
                        break;
                        
                    case 23:
                        rc = (size > value);
                        break;
                        
                    case 24:
                        rc = (size >= value);
                        break;
                        
                    case 25:
                        rc = (size < value);
                        break;
                        
                    case 26:
                        rc = (size <= value);
                        break;
                }
                break;
                
            // file appeared since the previous stat
            case 2:
                // True only on the update where the file goes from absent to present; a null
                // previous stat throws here.
                if ((this.m_current.doesFileExist()) && (this.m_previous.doesFileExist() == false)) {
                    rc = true;
                }
                else {
                    rc = false;
                }
                break;
            
            // file age in whole minutes compared with value
            case 3:
                // Age is measured from the wall clock at call time, so the same stats can give a
                // different answer on a later call.
                difference = System.currentTimeMillis() - this.m_current.getFileModifiedDataBinding();
                remainder  = difference % 60000;
                // Subtracting the remainder keeps whole minutes: 150000 ms gives remainder 30000
                // and age 2. A future modification time gives a negative remainder too, so -90000
                // ms yields age -1.
                age = (difference - remainder) / 60000;
                
                switch (operator) {
                    case 21:
                        rc = (age == value);
                        break;
                        
                    case 22:
                        rc = (age != value);
                        break;
                        
                    case 23:
                        rc = (age > value);
                        break;
                        
                    case 24:
                        rc = (age >= value);
                        break;
                        
                    case 25:
                        rc = (age < value);
                        break;
                        
                    case 26:
                        rc = (age <= value);
                        break;
                }
                break;
        }
        
        return rc;
    }
    
    /**
     * Scans the keys for an exact match with the event's file name. On a match, current becomes
     * previous, the map's stat becomes current, and the method returns true. Otherwise both stats
     * are left as they were and it returns false.
     */
    public boolean updateStat(Map<String, FileStatInfo> latest) {
        Set<String> files = latest.keySet();
        Iterator<String> it = files.iterator();
        while (it.hasNext()) {
            String filename = it.next();
            if (filename.equals(this.m_event.getFileName())) {
                this.m_previous = this.m_current;
                this.m_current = latest.get(filename);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the event alone for a file event and null for a time event. Any other event that is
     * not a grouping gives an empty list.
     */
    public static List<FileEventInfo> getExternalFileEventTriggers(TriggerEventInfo trigger) {
        List<FileEventInfo> list = new ArrayList<FileEventInfo>();
        
        AbstractEventInfo event = trigger.getEvent();
        if (event instanceof FileEventInfo) {
            list.add((FileEventInfo) event);
            return list;
        }
        
        if (event instanceof TimeEventInfo) {
            return null;
        }
        
        if (event instanceof GroupingEventInfo) {
            GroupingEventInfo gate = (GroupingEventInfo) event;
            List<AbstractEventInfo>[] lists = FileEventChecker.parseTriggerTypes(gate);
            List<AbstractEventInfo> file;
            List<AbstractEventInfo> time;
            Iterator<AbstractEventInfo> it;
            FileEventInfo info;
            
            // Grouping type 1 takes every file child, whether or not time children exist.
            if (gate.getEventType() == 1) {
                file = lists[0];
                it = file.iterator();
                
                while (it.hasNext()) {
                    info = (FileEventInfo) it.next();
                    list.add(info);
                }
            }
            else {
                file = lists[0];
                time = lists[1];
                
                // With time children the list stays empty. For grouping type 0,
                // getInternalFileEventTriggers returns those file children instead.
                if (time.isEmpty()) {
                    it = file.iterator();
                    
                    while (it.hasNext()) {
                        info = (FileEventInfo) it.next();
                        list.add(info);
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * Returns null unless the event is a grouping of type 0. For that grouping it lists the file
     * children only when at least one time child exists, and otherwise returns an empty list.
     */
    public static List<FileEventInfo> getInternalFileEventTriggers(TriggerEventInfo trigger) {
        List<FileEventInfo> list = new ArrayList<FileEventInfo>();
        
        AbstractEventInfo event = trigger.getEvent();
        if (event instanceof GroupingEventInfo) {
            GroupingEventInfo gate = (GroupingEventInfo) event;
            List<AbstractEventInfo>[] lists = FileEventChecker.parseTriggerTypes(gate);
            List<AbstractEventInfo> file;
            List<AbstractEventInfo> time;
            Iterator<AbstractEventInfo> it;
            FileEventInfo info;
            
            if (gate.getEventType() == 0) {
                file = lists[0];
                time = lists[1];
                
                if (!time.isEmpty()) {
                    it = file.iterator();
                    
                    while (it.hasNext()) {
                        info = (FileEventInfo) it.next();
                        list.add(info);
                    }
                }
                
                return list;
            }
        }
        
        return null;
    }
    
    /**
     * Splits the dependencies into index 0 for file events and index 1 for time events, each kept
     * in dependency order. Children of any other event type are dropped.
     */
    private static List<AbstractEventInfo>[] parseTriggerTypes(GroupingEventInfo gate) {
        List<AbstractEventInfo>[] list = new ArrayList[2];
        List<AbstractEventInfo> file = new ArrayList<AbstractEventInfo>();
        List<AbstractEventInfo> time = new ArrayList<AbstractEventInfo>();
        list[0] = file;
        list[1] = time;
        
        List<AbstractEventInfo> triggers = gate.getDependencies2();
        int numTriggers = triggers.size();
        for (int x = 0; x < numTriggers; x++) {
            AbstractEventInfo t = triggers.get(x);
            
            if (t instanceof TimeEventInfo) {
                time.add(t);
            }
            else if (t instanceof FileEventInfo) {
                file.add(t);
            }
        }
        
        return list;
    }
}
