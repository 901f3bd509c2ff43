// Stand-in for the Producer trait of the maker's RabbitMQ library, which no registry serves;
// nothing of it is called here.
package fr.aquasys.rabbitmq.api

trait Producer
