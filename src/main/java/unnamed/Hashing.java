/*
 * Package-scoped static helper that mixes an int hash code with one multiplication and one
 * shift-XOR.
 */
package unnamed;

final class Hashing
{
    /**
     * Spreads a hash code so that its low bits, which pick the table slot, depend on all its bits.
     */
    static int smear(int hashCode)
    {
        int h = hashCode * 0x9E3779B9;
        return h ^ (h >>> 16);
    }
}
