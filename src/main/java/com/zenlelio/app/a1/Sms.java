/*
 * Builds, checks and parses a semicolon-delimited text message of the form
 * "SLXX;<len>;<version>;<JSON string array>;<8-digit hex Adler-32>". The caller fills the fields
 * through the setters and calls create with command "1" or "2", which serializes those fields in a
 * fixed order and appends the checksum. In the other direction, set accepts a message only when
 * isValid returns 10, then reads the fields back by position. The fields are shared by both
 * directions, and the getters expose whatever the last create, set or setter call left in them.
 */
package com.zenlelio.app.a1;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenlelio.app.a1.utils.ByteUtils;
import com.zenlelio.app.a1.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.Adler32;

public class Sms implements I_Sms
{
  private static final String TAG = Sms.class.getSimpleName();
  
  /**
   * Holds the last message built by create or accepted by set; it is empty until one of them
   * succeeds.
   */
  private String text = "";
  
  /**
   * Stays 0 until create or set runs; both leave it at 3, because isValid accepts no other
   * version.
   */
  private int version = 0;

  private String command = "";
  private String mandant_uid = "";
  private String mandant_name = "";
  private String passwd = "";
  private String installation_id = "";
  private String stp_public_key = "";
  
  /**
   * Zero means unset: create refuses to build a message with it, and isValid rejects a message
   * carrying it.
   */
  private int random_id = 0;
  
  @Override
  public String create(String command) throws IllegalArgumentException, NoSuchAlgorithmException
  {
    String sms = "";
    
    // Branches on the argument, not on the command field, which create never changes.
    if ( "1".equals( command ) )
    {
      if ( mandant_uid == null || mandant_uid.isEmpty() )
      {
        throw new IllegalArgumentException( "mandant_uid isn't set." );
      }
      if ( mandant_name == null || mandant_name.isEmpty() || mandant_name.length() > 32 )
      {
        throw new IllegalArgumentException( "mandantname \"" + mandant_name + "\" is empty or to long." );
      }
      if ( passwd == null || passwd.isEmpty() )
      {
        throw new IllegalArgumentException( "password isn't set." );
      }
      if ( passwd.length() > 32 )
      {
        throw new IllegalArgumentException( "password \"" + passwd.length() + " is to long (" + passwd.length() + " > 32)" );
      }
      if ( random_id == 0 )
      {
        throw new IllegalArgumentException( "random_id isn't set." );
      }
      // Written to the field as a side effect, so get_version reports 3 after any successful
      // create.
      this.version = 3;
      String version_s = String.valueOf(this.version);
      
      ArrayList<String> lst = new ArrayList<String>();
      
      // This element order is the wire format; isValid and set read the elements back by index in
      // exactly this order.
      lst.add( command );
      lst.add( mandant_uid );
      lst.add( mandant_name );
      lst.add( passwd );
      lst.add( String.valueOf( random_id ) );
      
      this.text = (new Gson()).toJson(lst, new TypeToken<ArrayList<String>>()
      {
      }.getType());
      
      // length field: length of everything after "SLXX;<len>", including the checksum
      this.text = "SLXX;" + ( version_s.length() + 2 + text.length() + 9 ) + ";" + version_s + ";" + this.text;
      
      // The checksum covers every character before the final ";", which is the same span isValid
      // recomputes.
      Adler32 adler32 = new Adler32();
      adler32.update( this.text.getBytes( StandardCharsets.UTF_8 ) );
      StringBuilder hash_s = new StringBuilder( Long.toHexString( adler32.getValue() ) );
      // Adler-32 fits in 32 bits, so the hex string has at most 8 digits; for example 0x1a2b3c
      // becomes "001a2b3c", which gives a fixed-width trailer.
      while ( hash_s.length() < 8 )
        hash_s.insert( 0, "0" );
      
      sms = this.text + ";" + hash_s;
    }
    else if ( "2".equals( command ) )
    {
      if ( mandant_uid == null || mandant_uid.isEmpty() )
      {
        throw new IllegalArgumentException( "mandant_uid isn't set." );
      }
      if ( installation_id == null || installation_id.isEmpty() )
      {
        throw new IllegalArgumentException( "android id isn't set." );
      }
      if ( stp_public_key == null || stp_public_key.isEmpty() )
      {
        throw new IllegalArgumentException( "stp_public_key isn't set." );
      }
      if ( random_id == 0 )
      {
        throw new IllegalArgumentException( "random_id isn't set." );
      }
      this.version = 3;
      String version_s = String.valueOf(this.version);
      
      ArrayList<String> lst = new ArrayList<String>();
      
      lst.add( command );
      lst.add( mandant_uid );
      lst.add( installation_id );
      lst.add( stp_public_key );
      lst.add( String.valueOf( random_id ) );
      
      this.text = (new Gson()).toJson( lst, new TypeToken<ArrayList<String>>() {}.getType() );
      
      // The length counts everything after "SLXX;<len>": ";" + version + ";" + JSON + ";" + 8 hex
      // digits. For a 21-character JSON it is 1+2+21+9 = 33, and the whole message is then 5+2+33
      // = 40 characters, which matches the check in isValid.
      this.text = "SLXX;" + ( version_s.length() + 2 + text.length() + 9 ) + ";" + version_s + ";" + this.text;
      
      Adler32 adler32 = new Adler32();
      adler32.update( this.text.getBytes( StandardCharsets.UTF_8 ) );
      
      StringBuilder hash_s = new StringBuilder( Long.toHexString( adler32.getValue() ) );
      while ( hash_s.length() < 8 )
        hash_s.insert( 0, "0" );
      
      sms = this.text + ";" + hash_s;
    }
    else
    {
      // Only "1" and "2" are accepted; any other value, including null, throws before text or
      // version is touched.
      throw new IllegalArgumentException( "command \"" + command + "\" is unknown." );
    }
    
    return sms;
  }
  
  
  @Override
  public void set( String s ) throws IllegalArgumentException
  {
    // An invalid message throws here before any field changes, so the object keeps its previous
    // state.
    if ( isValid( s ) != 10 )
    {
      throw new IllegalArgumentException( "sms is invalid." );
    }
    
    this.text = s;
    
    StringTokenizer tokens = new StringTokenizer( this.text, ";" );
    // The first two tokens were already checked by isValid, so they are skipped.
    tokens.nextElement(); // slxx
    tokens.nextElement(); // len
    this.version = Integer.parseInt( tokens.nextToken() ); // version
    // Switching the delimiter set to "" returns the whole remainder, starting at the ";" after the
    // version, so semicolons inside the JSON survive. substring(1) drops that leading ";".
    String data_tmp = tokens.nextToken( "" ).substring( 1 );
    // Cutting at the last ";" removes the checksum trailer and leaves only the JSON array.
    data_tmp = data_tmp.substring( 0, data_tmp.lastIndexOf( ";" ) );
    
    ArrayList<String> lst1 = new Gson().fromJson( data_tmp, new TypeToken<ArrayList<String>>() {}.getType() );
    int idx = 0;
    this.command = lst1.get( idx++ ); // command
    // Fields that belong only to the other command are not reset; for example, after parsing a
    // command "2" message, mandant_name and passwd keep their earlier values.
    if ( this.command.equals( "1" ) ) // Mandanteninformationen
    {
      this.mandant_uid = lst1.get( idx++ ); // _mandant_uid
      this.mandant_name = lst1.get( idx++ );
      this.passwd = lst1.get( idx++ ); // _passwd_new
      this.random_id = Integer.parseInt( lst1.get(idx++) ); // _random_id
    }
    else if ( this.command.equals( "2" ) ) // Sicherheitskonfiguration
    {
      this.mandant_uid = lst1.get( idx++ ); // _mandant_uid
      this.installation_id = lst1.get( idx++ );
      this.stp_public_key = lst1.get( idx++ );
      this.random_id = Integer.parseInt( lst1.get(idx++) ); // _random_id
    }
  }


  /**
   * isValid()
   * 
   * @param _sms siehe _sms in {@link I_Sms#isValid(String)}
   * @return siehe Rückgabe in {@link I_Sms#isValid(String)} 
   */
  @Override
  public int isValid( String _sms )
  {
    // Checks run in a fixed order and the first failure's code is returned; 10 means valid.
    if ( _sms == null )
    {
      return 20;
    }
    if ( _sms.isEmpty() )
    {
      return 30;
    }
    
    Log.d( TAG, "sms length = " + _sms.length() );
    
    StringTokenizer tokens = new StringTokenizer( _sms, ";" );
    Log.d( TAG, "tokens count = " + tokens.countTokens() );
    // StringTokenizer skips empty tokens, so ";;" counts as one separator, and a message needs at
    // least five non-empty parts.
    if ( tokens.countTokens() < 5 )
    {
      return 40;
    }
    
    try
    {
      long hash = 0;
      // The checksum is taken after the last ";" so that a ";" inside the data does not shift the
      // split.
      String text = _sms.substring( 0, _sms.lastIndexOf( ";" ) );
      String hash_s = _sms.substring( _sms.lastIndexOf( ";" ) + 1 );
      hash = Long.parseLong( hash_s, 16 );
      Adler32 adler32 = new Adler32();
      adler32.update( text.getBytes( StandardCharsets.UTF_8 ) );
      Log.d( TAG, "adler = " + adler32.getValue() + " = " + ByteUtils.longToHexString( adler32.getValue() ) + " ; hash_s = " + hash_s );
      if ( adler32.getValue() != hash )
      {
        return 35;
      }
    }
    catch (Exception e)
    {
      // A checksum that is not valid hex, such as "xyz", raises NumberFormatException and is
      // reported as a checksum mismatch (35).
      StringWriter sw = new StringWriter();
      e.printStackTrace( new PrintWriter( sw ) );
      Log.e( TAG, sw.toString() );
      return 35;
    }
    
    if ( !"SLXX".equals( tokens.nextToken() ) )
    {
      return 50;
    }
    
    int len = 0;
    String len_s = tokens.nextToken();
    try
    {
      len = Integer.parseInt( len_s );
    }
    catch (Exception e)
    {
      return 60;
    }
    // The declared length must equal the total length minus "SLXX;" and the digits of the length
    // itself; for example, 40 - 5 - 2 = 33.
    if ( _sms.length() - 5 - len_s.length() != len )
    {
      return 90;
    }
    
    String version_s = tokens.nextToken();

    int version = 0;
    try
    {
      version = Integer.parseInt( version_s );
    }
    catch (Exception e)
    {
      return 140;
    }
    // Only version 3 passes; higher versions give 150 and lower ones give 160.
    if ( version > 3 )
    {
      return 150;
    }

    if ( version < 3 )
    {
      return 160;
    }
    
    boolean has_more_tokens = tokens.hasMoreTokens();
    if ( !has_more_tokens )
    {
      return 70;
    }
    
    // As in set, this takes the remainder after the version token and strips both the leading ";"
    // and the trailing checksum.
    String data_tmp = tokens.nextToken( "" ).substring( 1 );
    data_tmp = data_tmp.substring( 0, data_tmp.lastIndexOf( ";" ) );
    Log.d( TAG, "data length = " + data_tmp.length() );
    
    if ( data_tmp.isEmpty() )
    {
      return 80;
    }

    ArrayList<String> lst = null;
    try
    {
      // JsonSyntaxException is a subclass of JsonParseException, so it must be caught first to map
      // to 100 instead of 110.
      lst = new Gson().fromJson( data_tmp, new TypeToken<ArrayList<String>>(){}.getType() );
    }
    catch ( JsonSyntaxException e )
    {
      return 100;
    }
    catch ( JsonParseException e )
    {
      return 110;
    }
    catch( Exception e )
    {
      return 120;
    }
    
    int idx = 0;

    // Analysiere den Befehl: 
    // -----------------------
    String command = lst.get( idx++ ); // command
    if ( "1".equals( command ) ) // Mandanteninformationen
    {
      // Teste die Anzahl der Elemente in der Liste: 
      // -------------------------------------------
      if ( lst.size() < 5 )
      {
        return 130;
      }
      
      // Teste die mandant_uid: 
      // ---------------------
      String _mandant_uid = lst.get(idx++); // _mandant_uid
      if ( _mandant_uid == null )
      {
        return 180;
      }
      if ( _mandant_uid.isEmpty() )
      {
        return 190;
      }
      Log.d( TAG, "_mandant_uid = \"" + _mandant_uid + "\"" );
      long mandant_uid = 0;
      try
      {
        // The value is read as hex and truncated to its low 64 bits, so "0", and also "1" followed
        // by sixteen zeros, end up as 0 and give 200; a non-hex value such as "g1" gives 210.
        mandant_uid = new BigInteger(_mandant_uid, 16).longValue();
      }
      catch (Exception e)
      {
        Log.d( TAG, e.toString() );
        return 210;
      }
      if ( mandant_uid == 0 )
      {
        return 200;
      }
      
      // Teste den Mandanten-Name: 
      // -------------------------
      String _mandant_name = lst.get(idx++); // _mandant_name
      if (_mandant_name == null)
      {
        return 220;
      }
      if (_mandant_name.isEmpty())
      {
        return 230;
      }
      if (_mandant_name.length() > 32)
      {
        return 240;
      }
      
      // Teste _passwd_new: 
      // ------------------
      String _passwd_new = lst.get( idx++ ); // _passwd_new
      if ( _passwd_new == null )
      {
        return 250;
      }
      if ( _passwd_new.isEmpty() )
      {
        return 260;
      }
      // Unlike create, which allows up to 32 characters, the password here must be exactly 32
      // characters long.
      if ( _passwd_new.length() != 32 )
      {
        return 270;
      }
      
      // Teste _random_id: 
      // -----------------
      String _random_id = lst.get(idx++); // _random_id
      if (_random_id == null)
      {
        return 370;
      }
      if (_random_id.isEmpty())
      {
        return 380;
      }
      int random_id = 0;
      try
      {
        // Values outside the int range, such as "3000000000", throw and are reported as 400.
        random_id = Integer.parseInt(_random_id);
      }
      catch (Exception e)
      {
        Log.d( TAG, e.toString() );
        return 400;
      }
      if ( random_id == 0 )
      {
        return 390;
      }
    }
    else if ( "2".equals( command ) ) // Sicherheitskonfiguration
    {
      // Teste die Anzahl der Elemente in der Liste: 
      // -------------------------------------------
      if ( lst.size() != 5 )
      {
        return 130;
      }
      
      // Teste die mandant_uid: 
      // ---------------------
      String _mandant_uid = lst.get( idx++ ); // _mandant_uid
      if ( _mandant_uid == null )
      {
        return 180;
      }
      if ( _mandant_uid.isEmpty() )
      {
        return 190;
      }
      Log.d( TAG, "_mandant_uid = \"" + _mandant_uid + "\"" );
      long l_mandant_uid = 0;
      try
      {
        l_mandant_uid = new BigInteger( _mandant_uid, 16 ).longValue();
      }
      catch (Exception e)
      {
        Log.d( TAG, e.toString() );
        return 210;
      }
      if ( l_mandant_uid == 0 )
      {
        return 200;
      }
      
      // Teste Handy-ID: 
      // ---------------
      String _android_id = lst.get( idx++ ); // _android_id
      if ( _android_id == null )
      {
        return 310;
      }
      if ( _android_id.isEmpty() )
      {
        return 320;
      }
      
      // Teste stp_public_key: 
      // ---------------------
      String stp_public_key_smartphone = lst.get(idx++); // stp_public_key_smartphone
      if ( stp_public_key_smartphone == null )
      {
        return 340;
      }
      if ( stp_public_key_smartphone.isEmpty() )
      {
        return 350;
      }
      
      // Teste _random_id: 
      // -----------------
      String _random_id = lst.get(idx++); // _random_id
      if (_random_id == null)
      {
        return 370;
      }
      if (_random_id.isEmpty())
      {
        return 380;
      }
      int random_id = 0;
      try
      {
        random_id = Integer.parseInt(_random_id);
      }
      catch (Exception e)
      {
        Log.d( TAG, e.toString() );
        return 400;
      }
      if ( random_id == 0 )
      {
        return 390;
      }
    } // Sicherheitskonfiguration
    else
    {
      return 170;
    }

    return 10;
  }
  
  
  @Override
  public String get()
  {
    // Returns the message text, which is empty until create or set succeeds.
    return this.text;
  }

  @Override
  public String getCommand()
  {
    return command;
  }

  @Override
  public String getInstallation_id()
  {
    return installation_id;
  }

  @Override
  public String getMandant_name()
  {
    return mandant_name;
  }

  @Override
  public String getMandant_uid()
  {
    return mandant_uid;
  }

  @Override
  public String getPasswd()
  {
    return passwd;
  }

  @Override
  public int get_random_id()
  {
    return random_id;
  }
  
  @Override
  public String get_stp_public_key()
  {
    return stp_public_key;
  }

  @Override
  public int get_version()
  {
    return version;
  }
  
  /**
   * create ignores this field and uses its argument instead, so the value set here only affects
   * getCommand until the next set.
   */
  public void setCommand(String command)
  {
    this.command = command;
  }

  @Override
  public void setInstallation_id(String installation_id)
  {
    this.installation_id = installation_id;
  }

  @Override
  public void setMandant_name(String mandant_name)
  {
    this.mandant_name = mandant_name;
  }

  @Override
  public void setMandant_uid(String mandant_uid)
  {
    this.mandant_uid = mandant_uid;
  }

  @Override
  public void setPasswd(String passwd)
  {
    this.passwd = passwd;
  }

  @Override
  public void set_random_id(int random_id)
  {
    this.random_id = random_id;
  }
  
  @Override
  public void set_stp_public_key(String stp_public_key)
  {
    this.stp_public_key = stp_public_key;
  }
  
  

}
