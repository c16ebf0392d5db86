/*
 * Keeps a BattleCanvas's progress in one 24-byte record of a named RMS store. The record holds six
 * item bytes, then level and lives bytes, then score, bestScore and nextLifeScore as 4-byte ints,
 * then four flag bytes. The constructor opens the store and creates it if it is absent. load
 * copies the record's fields into the shared BattleCanvas, and save writes them back. Both pick
 * the record whose id is one below the id the store would assign next, and they quietly ignore
 * store or stream errors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * BattleCanvas's record store, as SaveStore is GameCanvas's: the same 24-byte record in the same
 * RMS store. load loads it and save saves it.
 */
class GameLoop {
  BattleCanvas state ;
  RecordStore store ;
  String storeName ;
  
  int recordId ;

  public GameLoop( BattleCanvas s , String name ) {
    state = s ;
    storeName = name ;

    // open record store
    try {
      store = RecordStore.openRecordStore( storeName, true );
    }
    catch( Exception e ) {
      // On failure store stays null, which makes load and save return at once.
      System.out.println( "RMS Seven :"+e.toString() );
    }
  }

  // load state from RMS store
  public void load() {
    if ( null == store ) return ;

    try
    {
      if ( store.getNumRecords() > 0 )
      {
        // get last record
        recordId = store.getNextRecordID();
        if ( recordId > 0 )
        {
          // RMS ids start at 1, so a store holding one record reports 2 as its next id, and the
          // record read is id 1.
          recordId = recordId -1 ;
        }

        byte[] data = store.getRecord( recordId );
        if ( null != data )
        {
          ByteArrayInputStream bs = new ByteArrayInputStream( data ) ;
          DataInputStream ds = new DataInputStream( bs ) ;
          try
          {
            // read data
            for( int i = 0; i< 6 ; ++i ) state.ammoStock[ i ] = ds.readByte();
            // Byte offsets are level at 6, lives at 7, score at 8 to 11, bestScore at 12 to 15,
            // nextLifeScore at 16 to 19, soundOn at 20, turnFlag at 21, eventAnimOn at 22 and
            // initialized at 23.
            state.level = ds.readByte() ;
            state.lives = ds.readByte();
            state.score = ds.readInt();
            state.bestScore = ds.readInt();
            state.nextLifeScore = ds.readInt() ;
            // game mode flag
            state.soundOn = ds.readByte();
            state.turnFlag = ds.readByte();
            state.eventAnimOn = ds.readByte();
            // initial flag
            state.initialized = ds.readByte();

          }
          catch( IOException e )
          {
          }
        }
      }
      else
      {
        // no record, need initialization
        state.initialized = 0 ;
      }
    }
    catch ( Exception e )
    {
    }
  }

  // save state to RMS store
  public void save()
  {
    if ( null == store ) return ;

    ByteArrayOutputStream bs = new ByteArrayOutputStream() ;
    DataOutputStream ds = new DataOutputStream( bs ) ;
    try
    {
      // The writes must keep exactly the order and widths that load reads back.
      for( int i = 0; i< 6 ; ++i ) ds.writeByte( state.ammoStock[ i ] );
      ds.writeByte( state.level );
      ds.writeByte( state.lives );
      ds.writeInt( state.score );
      ds.writeInt( state.bestScore );
      ds.writeInt( state.nextLifeScore );  
      // game mode flag
      ds.writeByte( state.soundOn );
      ds.writeByte( state.turnFlag );
      ds.writeByte( state.eventAnimOn );
      // initial flag
      ds.writeByte( state.initialized );
    }
    catch( IOException e )
    {
    }

    byte[] data = bs.toByteArray() ;

    try
    {
      // find record
      recordId = store.getNextRecordID();
      if ( recordId > 0 )
      {
        recordId = recordId -1 ;
      }

      // The first save adds the record and stores its new id; each later save overwrites that
      // record in place.
      if ( 0 == store.getNumRecords() )
      {
        recordId = store.addRecord( data, 0, data.length );
      }
      else
      {
        store.setRecord( recordId, data, 0, data.length );
      }
    }
    catch( RecordStoreException e )
    {
    }
  }

}
