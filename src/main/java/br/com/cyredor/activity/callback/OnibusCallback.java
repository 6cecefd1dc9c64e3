package br.com.cyredor.activity.callback;

import br.com.cyredor.activity.model.Onibus;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.List;

/**
 * Retrofit service. The path resolves against the base URL given in carregar.
 */
public interface OnibusCallback {

    @GET("obterTodasPosicoes")
    Call<List<Onibus>> listarTodosOsOnibus();
}
