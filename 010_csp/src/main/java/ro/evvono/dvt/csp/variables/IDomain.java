package ro.evvono.dvt.csp.variables;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Random;

/**
 * Domain interval for variables and their sub-domains.
 */
public interface IDomain extends ISubDomain {

    /**
     * @return copy of all the domain sub-intervals
     */
    @Override
    IDomain copy();

    /**
     * Value of the domain; meant for a domain narrowed to a single value.
     */
    public BigInteger value ();
    
    /**
     * @return true if IDomain contains val at any index.
     * */
    boolean contains(BigInteger val);

    /**
     * Function to reduce the variable's domain by the value in parameter.
     *
     * @param toRemove
     * @return
     */
    IDomain remove(BigInteger toRemove);

    /**
     * Function to reduce the variable's domain by the interval in parameter.
     *
     * @param from
     * @param to
     * @return
     */
    IDomain remove(BigInteger from, BigInteger to);

    /**
     * Removes toRemove from domain contained in this interval
     *
     * @param toRemove
     * @return IDomain
     */
    IDomain remove(IDomain toRemove);

    /**
     * Removes all values except values contained in rhs, which is contained in
     * this, from this and returns the resulting IDomain
     *
     * @param rhs
     * @return IDomain - result domain
     */
    IDomain intersect(IDomain rhs);

    /**
     * Function to intersect with a sub domain.
     *
     * @param isSigned
     * @param width
     * @param mod
     * @param from
     * @param to
     * @return
     */
    IDomain intersect(boolean isSigned, int width, int mod, BigInteger from, BigInteger to);

    /**
     * Function to intersect with a subdomain given by two numbers.
     *
     * @param from
     * @param to
     * @return
     */
    IDomain intersect(BigInteger from, BigInteger to);

    /**
     * Function to merge.
     *
     * @param toMerge
     * @return
     */
    IDomain merge(IDomain toMerge);

    /**
     * Picks a candidate value from this domain
     *
     * @param strategy search strategy (enumeration)
     * @param cspRnd Randomizer
     * @return suitable value
     */
    BigInteger randomCandidate(SearchStrategy strategy, Random cspRnd);

    /**
     * Builds a domain of the same kind covering from to to.
     */
    @Override
    IDomain newDomain(BigInteger from, BigInteger to);

    /**
     * @return new empty domain
     */
    IDomain newDomain();

    /**
     * @return iterator over the domain values
     */
    Iterator<BigInteger> iterator();
    
    /**
     * List of available search strategies to apply on domains
     */
    enum SearchStrategy {

        /**
         * Use always lower finite bound of subdomain
         */
        LOWER_BOUND, 
        
        /**
         * Use always upper finite bound of subdomain
         */
        UPPER_BOUND, 
        
        /**
         * Use the lowest subdomain from subdomains
         */
        SUBDOMAIN_FIRST,
        /**
         * Use value picked randomly from subdomains/domain
         */
        RANDOM
    }
}
