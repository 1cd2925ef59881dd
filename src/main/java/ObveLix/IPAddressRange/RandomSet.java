package ObveLix.IPAddressRange;

/**
 * Hands out each number from minimum to maximum, inclusive, exactly once in random order, and -1
 * after that.
 */
class RandomSet
{
  long myMaximumNumber;
  long myMinimumNumber;
  long myNrPicked;
  boolean[] myPickedList = null;

  /**
  * Creates a random set object <br>
  * @param minimumNumber minimum value <br>
  * @param maximumNumber maximum value <br>
  */
  public RandomSet( long minimumNumber, long maximumNumber )
  {
    myMaximumNumber = maximumNumber;
    myMinimumNumber = minimumNumber;
    myNrPicked = 0;

    // Uses one flag per value, so the range size must fit in an int. Memory use grows with the
    // range size.
    myPickedList = new boolean[ (int)(maximumNumber-minimumNumber+1) ];

    for( long i = 0; i < maximumNumber-minimumNumber+1; i++ )
      {
      myPickedList[ (int)i ] = false;
      }
  }

  public long pickRandom()
  {
    // check for completed series
    if ( myNrPicked >= myMaximumNumber-myMinimumNumber+1 )
      return -1;

    // loop until not picked a number
    double rnd;
    // Retries until it finds an unpicked slot, so it gets slower as the set fills up. The last
    // pick needs about n tries on average.
    do
    {
       rnd = Math.random() * (myMaximumNumber-myMinimumNumber+1);
       // Math.random() is below 1.0, so the modulo only guards the upper bound.
       rnd = ( Math.abs( rnd ) % (myMaximumNumber-myMinimumNumber+1) );
    }
    while( myPickedList[ (int)rnd ] );

    myPickedList[ (int)rnd ] = true;
    myNrPicked++;

    return (long)rnd+myMinimumNumber;
  }

}
