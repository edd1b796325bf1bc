/*
 * Keeps a ten-entry high score table in memory and mirrors it in a MIDP record store, one record
 * per rank, with record id i+1 holding array index i. The constructor loads records 1 to 10, or
 * seeds ten zero-score "empty" records when the store has none. isHighScore tests whether a score
 * would enter the table, and addHighScore inserts it and rewrites all ten records. Each record
 * holds an int score followed by a UTF name.
 */
package com.ralmenix.snowball;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Scores {
	private static final String DBNM = "snowball_scores";
	private static final String NONAME = "empty";
	private static final int NOSCORE = 0;
	private static final int NUMRECS = 10;
	
    /**
     * Ordered best first; if the store held between one and nine records, the remaining slots stay
     * null with score 0.
     */
    public String[] names = new String[NUMRECS];
    public int[] scores = new int[NUMRECS];

    public Scores() {
        ByteArrayOutputStream bas = null;
        DataOutputStream os = null;
        ByteArrayInputStream is = null;
        DataInputStream dis = null;

        byte[] record;

        int numScores;

        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(DBNM, 
                                             true);

            numScores = rs.getNumRecords();
            if (numScores > 0) { //There are already records on the device.
                  
                // A store with more than ten records has only its first ten read.
                if(numScores > NUMRECS)
                    numScores = NUMRECS;//We only store/display the best of them.

                for (int i=0; i < numScores; i++) {
                    // record ids start at 1
                    record = rs.getRecord(i + 1); 
                    is = new ByteArrayInputStream(record, 0, record.length);
                    dis = new DataInputStream(is);
                    // Fields must be read in the order they were written: int, then UTF.
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }                              
            } else {
                //There are no records on the device: create new ones.
                  
                for (int i=0; i < NUMRECS; i++) {
                    names[i] = NONAME;
                    scores[i] = NOSCORE;
                    bas = new ByteArrayOutputStream(16);
                    os = new DataOutputStream(bas);
                    os.writeInt(scores[i]); 
                    os.writeUTF(names[i]);
                    os.flush();

                    os.close();
                    record = bas.toByteArray();
                    rs.addRecord(record, 0, record.length);
                }
            } 
        } catch (Exception e) {

        } finally {
            // Closing in finally runs even after a failed read; exceptions are ignored, so a
            // failed load leaves the arrays only as far as they were filled.
            if (rs != null) {   
                try
                {
                    rs.closeRecordStore();                
                }
                catch (Exception e) {
                }
            }
        }
    }

    public boolean isHighScore(int score) {
        for (int i=0; i < NUMRECS; i++) {
            // The >= lets a tie count, so with every entry at 0, a score of 0 returns true.
            if (score >= scores[i]) {
                return true;
            }
        }
        return false;
    }

    public void addHighScore(int score, String name) {
        for (int i=0; i < NUMRECS; i++) { 
            if (score >= scores[i]) {
                //slide the elements down        
                for (int j=NUMRECS-1; j > i; j--) {
                    scores[j] = scores[j-1];
                    names[j] = names[j-1];
                }        
                scores[i] = score;
                names[i] = name;
                //Update the record store
                RecordStore rs = null;

                try {
                      rs = RecordStore.openRecordStore(DBNM, 
                                                       true);

                      byte[] record;
                      // setRecord needs ids 1 to 10 to exist already, as the constructor's seeding
                      // creates them.
                      for (int j=0; j < NUMRECS; j++) {
                            ByteArrayOutputStream bas = new ByteArrayOutputStream(12);
                            DataOutputStream os = new DataOutputStream(bas);
                            os.writeInt(scores[j]);
                            os.writeUTF(names[j]);
                            os.flush();
                            os.close();          

                            record = bas.toByteArray();
                            rs.setRecord(j + 1, record, 0, record.length);
                      }              
                } catch (Exception e) {
                } finally {
                    if (rs != null) {   
                        try
                        {
                            rs.closeRecordStore();                
                        }
                        catch (Exception e) {}
                    }
                }
            // Stopping at the first slot the score meets or beats inserts it once, at its best
            // rank.
            break;
            }
        }
    }
}
