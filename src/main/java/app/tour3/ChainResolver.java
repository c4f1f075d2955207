/*
 * Resolves a token by asking each resolver in array order and returning the first non-null answer,
 * or null when none answers.
 */
package app.tour3;

public class ChainResolver implements Resolver {

    private Resolver[] resolvers;

    public ChainResolver(Resolver[] resolvers) {
        this.resolvers = resolvers;
    }

    public String resolve(String token) {
        for (Resolver r: resolvers) {
            String res = r.resolve(token);
            if (res != null)
                return res;
        }
        return null;
    }
}
